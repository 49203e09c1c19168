package org.selbemex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.selbemex.boosjapp.R;

/**
 * 日期选择对话框：确定后把 年-月-日 写入目标文本框
 */
public class DateTimePicKDialog {
	private final Activity activity;
	private final Calendar calendar = Calendar.getInstance();

	public DateTimePicKDialog(Activity _activity, Date _initDate) {
		activity = _activity;
		calendar.setTime(_initDate);
	}

	/** 弹出对话框；_type 为显示格式，0 为 年-月-日 */
	public AlertDialog dateTimePicKDialog(final TextView _target, int _type) {
		View view = activity.getLayoutInflater().inflate(R.layout.datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("选择日期").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						_target.setText(String.format("%04d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}
}
