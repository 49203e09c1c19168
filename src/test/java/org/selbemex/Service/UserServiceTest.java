package org.selbemex.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.selbemex.bean.MessageInfo;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosComments;
import org.selbemex.bean.VideosLooked;
import org.selbemex.net.httpData;

/** The data layer of the first commit (UserService, httpData) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	@Test
	public void loginChecksThePasswordAndIssuesAPassport() {
		Userinfo user = UserService.login("demo", "123456");
		assertEquals("舞者小王", user.getName());
		assertEquals("u1", user.getId());
		assertFalse(user.getHead().isEmpty());
		// One extra character in the password is enough for login to return null.
		assertNull(UserService.login("demo", "1234567"));
	}

	@Test
	public void registerAddsANewAccountAndRefusesAnExistingOne() {
		String account = "dancer" + System.nanoTime() + "@example.com";
		MessageInfo first = UserService.register(account, "secret1");
		assertEquals("1000", first.getCode());
		MessageInfo again = UserService.register(account, "secret1");
		assertEquals("1001", again.getCode());
		assertEquals("该账号已被注册", again.getMsg());
		assertNotNull(UserService.login(account, "secret1"));
		String other = "a+b" + System.nanoTime() + "@example.com";
		// Characters such as +, & and # in the account and password must survive the request, and
		// a prefix of the password must not log in.
		assertEquals("1000", UserService.register(other, "p&w+d#1").getCode());
		assertNull(UserService.login(other, "p"));
		assertNotNull(UserService.login(other, "p&w+d#1"));
	}

	@Test
	public void homeDataHasTheBannerSectionAndTiles() throws Exception {
		JSONArray sections = httpData.homeInfo().getJSONArray("body");
		assertEquals("首页滚动", sections.getJSONObject(0).getString("title"));
		JSONObject tile = sections.getJSONObject(1).getJSONArray("results").getJSONObject(0);
		assertEquals("video", tile.getString("type"));
		assertEquals(tile.getString("id"), tile.getJSONObject("detail").getString("id"));
	}

	@Test
	public void searchFiltersByKeywordAndPages() {
		VideosLooked first = UserService.searchVideo("1362", "广场舞", "12", "1");
		VideosLooked third = UserService.searchVideo("1362", "广场舞", "12", "3");
		// Three pages of 12 with one record on the third means 12 + 12 + 1 = 25 matches.
		assertEquals("3", first.getTotalPage());
		assertEquals(12, first.getRecords().size());
		assertEquals(1, third.getRecords().size());
		Set<String> ids = new HashSet<String>();
		for (Videoinfo v : first.getRecords()) {
			assertTrue(v.getVideoName().contains("广场舞"));
			ids.add(v.getVideoid());
		}
		// The third page's record must not repeat one from the first page.
		assertFalse(ids.contains(third.getRecords().get(0).getVideoid()));
		assertEquals("小苹果 广场舞", UserService.searchVideo("1362", "小苹果", "12", "1").getRecords().get(0).getVideoName());
		// A keyword with no match yields null rather than an empty result.
		assertNull(UserService.searchVideo("1362", "没有这个视频", "12", "1"));
	}

	@Test
	public void aPostedCommentShowsInTheList() {
		String head = UserService.login("lily@example.com", "654321").getHead();
		String text = "评论" + System.nanoTime();
		// Without the head value from login the comment is refused; with it, the comment is
		// accepted.
		assertFalse(UserService.commentVideo(1000, "v1005", text, ""));
		assertTrue(UserService.commentVideo(1000, "v1005", text, head));
		VideosComments comments = UserService.videoComments(1000, "1", "5", "v1005", null);
		// Page 1 with a size of 5 lists the newest first, so index 0 is the comment just posted.
		Videoinfo newest = comments.getRecords().get(0);
		assertEquals(text, newest.getContent());
		assertEquals("莉莉舞队", newest.getUser().getName());
	}
}
