package org.selbemex.asynctask;

import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.selbemex.Common.DBOService;
import org.selbemex.Common.HttpUtil;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Videoinfo;
import org.json.JSONObject;

/**
 * 后台上传一个视频：先问上传地址已收到多少字节，再从那里续传文件，传完后发布。
 * 参数依次为：文件名、大小、通行证、本地路径、在 Stringcommon.upvideos 中的位置、上传地址、token、用户 ID、用户名。
 * 暂停即取消任务，下次从服务器已收到的位置续传。
 */
public class MyTask extends AsyncTask<String, Integer, Boolean> {
	/** 发布时的视频分类（与搜索所用分类相同） */
	private static final String TYPE_ID = "1362";
	private Videoinfo video;

	@Override
	protected Boolean doInBackground(String... params) {
		String name = params[0], size = params[1], headstr = params[2], path = params[3];
		String upurl = params[5], token = params[6];
		video = Stringcommon.upvideos.get(Integer.parseInt(params[4]));
		try {
			JSONObject where = UserService.upvideoget(name, size, headstr, upurl, token);
			long start = where.getLong("start");
			long total = Long.parseLong(size);
			HttpURLConnection conn = (HttpURLConnection) new URL(upurl + "?token=" + token + "&start=" + start)
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(total - start);
			InputStream in = new FileInputStream(path);
			in.skip(start);
			OutputStream out = conn.getOutputStream();
			byte[] b = new byte[8192];
			int n;
			long sent = start;
			while (!isCancelled() && (n = in.read(b)) != -1) {
				out.write(b, 0, n);
				sent += n;
				publishProgress((int) (sent * 100 / total));
			}
			in.close();
			out.close();
			String reply = new String(HttpUtil.read(conn.getInputStream()), "UTF-8");
			if (isCancelled()) {//暂停后不发布，续传完成时再发布
				return false;
			}
			JSONObject done = new JSONObject(reply);
			UserService.fabuVideo(done.getString("path"), TYPE_ID, video.getTitle(), video.getMiaoshu(),
					video.getBiaoqian(), done.getString("image"), params[7], params[8], headstr,
					done.getString("playTime"), done.getString("bps"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		video.setJindu(values[0] + "%a" + values[0]);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			video.setJindu("上传完成a100");
			video.setIsok("1");
			DBOService.updatestate(video.getVideoName(), "1");
		} else {
			video.setJindu("上传失败a0");
			video.setUpstate("");
		}
	}
}
