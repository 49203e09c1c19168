/*
 * Lists paged comments for one video and lets a logged-in user post a comment or like one. getvid
 * supplies the video id and setType the comment type, which defaults to 1000. Each UserService
 * call runs on a new thread and posts to handler. Message 0 rebuilds the list from the first
 * result, 1 reports a post and reloads page 1, 2 appends a further page, and 4 undoes a failed
 * page step. Scrolling to the end requests the next page only while finish is true, so only one
 * page load runs at a time. The user is read again from Commdata on each onResume.
 */
package org.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import org.selbemex.Common.Commdata;
import org.selbemex.Common.Stringcommon;
import org.selbemex.Service.UserService;
import org.selbemex.adapter.CommentAdapter;
import org.selbemex.adapter.ListItemClickHelp;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosComments;

public class videoChatFm extends Fragment
{
	private Context context;
	private Activity mainActivity;
	private View thisview, footer;
	private List<Videoinfo> videolist;
	private LinearLayout nulldata;
	private CommentAdapter commentAdapter;
	private EditText ping;
	private Button pingbtn;
	private VideosComments comments;
	/**
	 * iscomment is set by the posting thread and then read when message 1 is handled.
	 */
	private Boolean iscomment = false, zanp = false;
	private Userinfo user;

	private ListView pingluns;
	/**
	 * Stays false while a next-page request is in flight, which blocks onScroll from starting
	 * another one.
	 */
	private boolean finish = true;
	/**
	 * Pages are 1-based and hold pagesize (5) comments each.
	 */
	private int currentpage = 1;
	private int pagesize = 5;
	/**
	 * Taken from the reply's total count in message 0, and onScroll compares the next page number
	 * against it.
	 */
	private int totalpage = 0;
	private List<Videoinfo> addvideolist;
	private String vid;

	private Itemclick itemclik = new Itemclick();
	/**
	 * Sent with every list, post and reload request, and replaced by setType.
	 */
	private int commentType = 1000;

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// A non-empty first page replaces videolist and builds a new adapter over it. A
				// null or empty result shows the empty view instead.
				if (comments != null && comments.getRecords().size() > 0)
				{
					nulldata.setVisibility(View.GONE);
					pingluns.setVisibility(View.VISIBLE);
					if (Stringcommon.isNotblank(comments.getTotalCount()))
					{
						totalpage = Integer.parseInt(comments.getTotalCount());
					}
					videolist = comments.getRecords();
					commentAdapter = new CommentAdapter(context, videolist, itemclik);
					// Adding the footer before setAdapter makes ListView wrap the adapter, so
					// onScroll can add the footer again later on older platform versions. It is
					// removed at once, so it shows only while a page loads.
					pingluns.addFooterView(footer);
					pingluns.setAdapter(commentAdapter);
					pingluns.removeFooterView(footer);
					pingluns.setOnScrollListener(new MyOnScrollListener());
					resizeList();
				}
				else
				{
					nulldata.setVisibility(View.VISIBLE);
					pingluns.setVisibility(View.GONE);
				}
				break;

			case 1:
				if (iscomment)
				{
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					// Going back to page 1 and reloading puts the new comment into a rebuilt list
					// through message 0.
					currentpage = 1;
					new Thread()
					{
						public void run()
						{
							comments = UserService.videoComments(commentType, currentpage + "", pagesize + "",
									vid, null);
							if (comments != null)
							{
								Message message = new Message();
								message.what = 0;
								message.obj = comments;
								handler.sendMessage(message);
							}
						};
					}.start();
					ping.setText("");
				}
				else
				{
					Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// The new page's records are appended to videolist, the list handed to the adapter
				// in message 0. finish is then unlocked and the footer removed.
				addvideolist = comments.getRecords();
				for (int i = 0; i < addvideolist.size(); i++)
				{
					Videoinfo v = addvideolist.get(i);
					videolist.add(v);
				}
				commentAdapter.notifyDataSetChanged();
				finish = true;// 加载停止解锁
				if (pingluns.getFooterViewsCount() > 0)
				{
					pingluns.removeFooterView(footer);
				}
				resizeList();
				break;
			case 4:
				// The next page did not come: the same page is asked for again on the next scroll.
				currentpage -= 1;
				finish = true;
				pingluns.removeFooterView(footer);
				break;
			}
		};
	};

	private View.OnClickListener btnlis = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.pingbtn:
				if (user != null)
				{
					Log.d("LOGCAT", "has user");
					Log.d("LOGCAT", "name:" + user.getName());
				}
				else
				{
					Log.d("LOGCAT", "no user");
				}
				// Guests are sent to login instead of posting.
				if (user == null || Stringcommon.isblank(user.getName()))
				{
					Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					if (Stringcommon.isEmpty(ping.getText() + ""))
					{
						Toast.makeText(context, "请输入评论信息", Toast.LENGTH_SHORT).show();
					}
					else
					{
						new Thread()
						{
							public void run()
							{
								// The result is posted as message 1, which shows the outcome and,
								// on success, reloads the list.
								iscomment = UserService.commentVideo(commentType, vid, ping.getText() + "",
										user.getHead());
								Message message = new Message();
								message.what = 1;
								message.obj = iscomment;
								handler.sendMessage(message);
							};
						}.start();
					}
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mainActivity = getActivity();
		context = mainActivity;
		thisview = inflater.inflate(R.layout.videochat_l, container, false);
		init();
		return thisview;
	}

	@Override
	public void onResume()
	{
		// Reading the user on each resume lets a login made in LoginActivity take effect when this
		// screen returns.
		Commdata app = (Commdata) mainActivity.getApplication();
		user = app.getUser_2();
		super.onResume();
	}

	private void init()
	{
		ping = (EditText) thisview.findViewById(R.id.ping);
		pingbtn = (Button) thisview.findViewById(R.id.pingbtn);
		pingluns = (ListView) thisview.findViewById(R.id.pingluns);
		nulldata = (LinearLayout) thisview.findViewById(R.id.nulldata);
		footer = View.inflate(mainActivity, R.layout.footmore, null);
		pingbtn.setOnClickListener(btnlis);
		// An id that getvid received before the view existed is loaded here.
		if (vid != null)
		{
			getvid(vid);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	// Sizes the list to fit all its items so it can sit inside a scrolling parent
	private void resizeList()
	{
		// Each row is measured with unspecified specs (0, 0) and the heights are summed, plus the
		// dividers and a fixed 150. For example, 3 rows of 100 px with a 2 px divider give 300 +
		// 2*2 + 150 = 454 px.
		int totalHeight = 0;
		for (int i = 0; i < commentAdapter.getCount(); i++)
		{
			View listItem = commentAdapter.getView(i, null, pingluns);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = pingluns.getLayoutParams();
		params.height = totalHeight + (pingluns.getDividerHeight() * (pingluns.getCount() - 1))+150;
		
		pingluns.setLayoutParams(params);
	}

	public void getvid(String _vid)
	{
		// Loads the page at currentpage, which is not reset here. Message 0 is sent even when
		// comments is null, and the handler then shows the empty view. Before the page exists
		// only the id is kept, and init loads it.
		vid = _vid;
		if (thisview == null)
		{
			return;
		}
		new Thread()
		{
			public void run()
			{
				comments = UserService.videoComments(commentType, currentpage + "", pagesize + "", vid, null);
				Message message = new Message();
				message.what = 0;
				message.obj = comments;
				handler.sendMessage(message);
			};
		}.start();
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount)
		{
			// Example: with the first visible item 0, 5 visible and 5 in total, lastItemid is 5
			// and equals the total. If currentpage is 1 and totalpage is 3, page 2 is ≤ 3, so page
			// 2 loads.
			int lastItemid = firstVisibleItem + visibleItemCount;
			int _cp = currentpage + 1;
			if (lastItemid == totalItemCount && _cp <= totalpage && finish && totalpage > 1)
			{
				finish = false;
				// The page number goes up before the request. Message 4 takes it back if the
				// request returns null.
				currentpage += 1;
				pingluns.addFooterView(footer);
				new Thread()
				{
					public void run()
					{
						// The footer stays visible for this 3 second wait before the request is
						// sent.
						SystemClock.sleep(3000);
						comments = UserService.videoComments(commentType, currentpage + "", pagesize + "", vid,
								null);
						if (comments != null)
						{
							Message msg = new Message();
							msg.what = 2;
							msg.obj = comments;
							handler.sendMessage(msg);
						}
						else
						{
							handler.sendEmptyMessage(4);
						}
					}
				}.start();
			}
		}
	}

	public class Itemclick implements ListItemClickHelp
	{
		@Override
		public void onClick(View item, View widget, int position, int which)
		{
			switch (which)
			{
			case R.id.zanid:
				if (user == null || Stringcommon.isblank(user.getName()))
				{
					Toast.makeText(context, "您未登录,不能赞此评论", Toast.LENGTH_SHORT).show();
				}
				else
				{
					final String cid = videolist.get(position).getVideoid();
					int zanc = Integer.parseInt(videolist.get(position).getSupport());
					// A comment can be liked only once, while getIssupport is false. The count
					// rises locally before the request, so a support value of "7" shows as "8" at
					// once, and the server result is posted as message 3.
					if (!videolist.get(position).getIssupport())
					{
						zanc += 1;
						videolist.get(position).setIssupport(true);
						videolist.get(position).setSupport(zanc + "");
						commentAdapter.notifyDataSetChanged();
						new Thread()
						{
							public void run()
							{
								zanp = UserService.zanpinglun(cid, vid, user.getHead());
								Message message = new Message();
								message.what = 3;
								message.obj = zanp;
								handler.sendMessage(message);
							};
						}.start();
					}
				}
				break;
			}
		}
	}

	/**
	 * Must be called before the first request for the type to apply to it.
	 */
	public void setType(int _type)
	{
		commentType = _type;
	}
}
