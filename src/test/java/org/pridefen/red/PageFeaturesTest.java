/*
 * Robolectric tests that walk the questionnaire's pages with helpers from the drag-and-drop and
 * form tests, then check the question text each page shows, the answers saved and flags in
 * ClsDeclaration. One test covers a rotated loop, and another a masked brand. Two quota tests
 * write quota XML files before the survey starts. Others cover recording and playing back an
 * answer through ShadowMediaPlayer, and releasing the video player with its page. ClsDeclaration
 * fields are static and shared across tests, so noQuota empties hsQuotaRow after each test and
 * leaves no quota rows for the next one.
 */
package org.pridefen.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.pridefen.red.DragDropQuestionsTest.brand;
import static org.pridefen.red.DragDropQuestionsTest.drop;
import static org.pridefen.red.DragDropQuestionsTest.section;
import static org.pridefen.red.FormActivityTest.click;
import static org.pridefen.red.FormActivityTest.intent;
import static org.pridefen.red.FormActivityTest.interview;
import static org.pridefen.red.FormActivityTest.message;
import static org.pridefen.red.FormActivityTest.next;
import static org.pridefen.red.FormActivityTest.previous;
import static org.pridefen.red.FormActivityTest.row;
import static org.pridefen.red.FormActivityTest.saved;
import static org.pridefen.red.FormActivityTest.startInterview;
import static org.pridefen.red.FormActivityTest.started;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Rotation, masks, quota, recordings and video on the questionnaire's pages. */
@RunWith(RobolectricTestRunner.class)
public class PageFeaturesTest {

	@Test
	public void rotatedLoopAsksItsQuestionsOncePerItemAndSavesTheRotateTags() throws Exception {
		Activity a = section(6);
		String[] asked = new String[4];
		// Option indexes for the four loop pages, saved as two-digit codes one higher: Brand A's
		// Q23 and Q24 get index 0, saved as "01" and "01"; Brand B's get 2 and 1, saved as "03"
		// and "02".
		int[] answers = {0, 0, 2, 1};
		for (int i = 0; i < 4; i++) {
			asked[i] = ((TextView) a.findViewById(R.id.relFormPage).findViewWithTag("ques")).getText().toString();
			Intent page = next(click(a, 1, answers[i]));
			// Only the first three answers lead to another loop page to start; after the fourth,
			// the page that follows the loop is not opened.
			a = i < 3 ? started(page) : null;
		}
		assertEquals("How often do you use Brand A?", asked[0]);
		assertEquals("Would you recommend Brand A to a friend?", asked[1]);
		assertEquals("How often do you use Brand B?", asked[2]);
		assertEquals("Would you recommend Brand B to a friend?", asked[3]);
		// Once the loop has run over both items, the rotation flag is off again.
		assertFalse(ClsDeclaration.mRotateOn);
		// Each rotated answer is saved under its question tag with the item's suffix, _01 for
		// Brand A and _02 for Brand B.
		assertEquals("01", saved("Q23_01"));
		assertEquals("01", saved("Q24_01"));
		assertEquals("03", saved("Q23_02"));
		assertEquals("02", saved("Q24_02"));
	}

	@Test
	public void maskedBrandIsHiddenAndItsFieldCleared() throws Exception {
		Activity a = section(3);
		for (int i = 0; i < 3; i++)
			click(a, 1, i);
		a = started(next(a));
		View q = a.findViewById(100000);
		for (String code : new String[]{"01", "02", "03"})
			drop(brand(q, code), q.findViewWithTag("scale-02"), 10, 10);
		a = started(previous(a));
		// Q20c holds brand 03's place on the scale, saved when the page is left.
		assertEquals("02", saved("Q20c"));
		// Clicking the third choice on the first page again, then going forward, leaves brand 03
		// out of the drag-and-drop question.
		a = started(next(click(a, 1, 2)));
		assertNull(brand(a.findViewById(100000), "03"));
		next(a);
		// Saving the page with brand 03 hidden empties Q20c, while brand 01's field Q20a keeps its
		// scale code.
		assertEquals("", saved("Q20c"));
		assertEquals("02", saved("Q20a"));
	}

	@Test
	public void fullQuotaCellTerminates() throws Exception {
		SplashNew2020 home = Device.home();
		// as the quota download writes them (SplashNew2020.DownloadFilesFromFTP "QuotaFiles"): rice growers, 50 of 50 done
		write(ClsDeclaration.quotaPath, "<NewDataSet><RouNoTagCode101><RoutingNo>1</RoutingNo><UserText>Rice growers</UserText><SQL>select count(*) as Rows from RED_Data where Q1='01'</SQL>"
				+ "<XML>IF((Q1=01))</XML><TagCode>01</TagCode><TagName>Q1</TagName><TagText>Rice</TagText><SampleSize>50</SampleSize><Allow>0</Allow><Active>1</Active>"
				+ "<AchievedCount>50</AchievedCount><PendingCount>0</PendingCount><Done>true</Done><XmlDataCnt/></RouNoTagCode101></NewDataSet>");
		// Q1's codes are two characters wide, so the answer code "01" can match the cell's
		// IF((Q1=01)).
		write(ClsDeclaration.quotaCodeWidthPath, "<NewDataSet><QuotaCodeWidth><TagName>Q1</TagName><CodeWidth>2</CodeWidth><StartsWith>0</StartsWith></QuotaCodeWidth></NewDataSet>");
		Activity a = interview(Device.startSurvey(home));
		// With 50 achieved of a sample size of 50, the first answer (code 01) falls in a full
		// cell, so no next page is opened and the terminate message shows.
		assertNull(next(click(a, 1, 0)));
		assertEquals(ClsDeclaration.terminateMsg, message());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Thanks.class.getName(), intent(a).getComponent().getClassName());
		// Confirming the message opens Thanks, and the interview is saved with fieldSuccess "0".
		assertEquals("0", saved(ClsDeclaration.fieldSuccess));
	}

	@Test
	public void recordedAnswerIsSavedAndPlaysBack() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Keeps the shadow of each player created, so the test can read the newest player's state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Every data source reports a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Activity a = section(7);
		View record = a.findViewById(R.id.relFormPage).findViewWithTag("Record");
		record.performClick();
		// Two clicks on Record: one starts the recording and the second stops it.
		record.performClick();
		a = started(next(a));
		// The saved answer is a file name: RED_, fourteen digits, the respondent id and the
		// question name, with an .mp3 extension.
		assertTrue(saved("Q25_Record").matches("RED_\\d{14}_" + ClsDeclaration.respId + "_Q25\\.mp3"));
		started(previous(a)).findViewById(R.id.relFormPage).findViewWithTag("Play").performClick();
		// Play, on the page opened again, leaves the most recently created player in the STARTED
		// state.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
	}

	@Test
	public void rotationOverTheItemsAnAnswerDidNotTakeLeavesTheTakenOneOut() throws Exception {
		// The first two pages are answered with the first and the second option.
		Activity a = started(next(click(startInterview(), 1, 0)));
		a = started(next(click(a, 1, 1)));
		String[] q23 = row(ClsDeclaration.arrRouting, 10, "Q23");
		q23[26] = "Rotate(Q24,(BRL,Q1,NonSelected))";	// the brands whose codes Q1's answer (01) does not hold
		// Q23's routing row is changed before the answer that leads to Q24 is given.
		q23[33] += ";Q1=2";
		a = started(next(click(a, 1, 5)));
		// Only Brand B remains in the rotation, so it is asked first.
		assertEquals("How often do you use Brand B?", ((TextView) a.findViewById(R.id.relFormPage).findViewWithTag("ques")).getText().toString());
	}

	/**
	 * The cell's XML holds two IF conditions joined by ';'; code 01 meets the first, and the cell
	 * is full, so the interview is terminated as in the single-condition case.
	 */
	@Test
	public void quotaCellOfSeveralConditionsTakesEachOfThem() throws Exception {
		SplashNew2020 home = Device.home();
		// rice or cotton growers, 50 of 50 done
		write(ClsDeclaration.quotaPath, "<NewDataSet><RouNoTagCode101><RoutingNo>1</RoutingNo><UserText>Rice or cotton growers</UserText><SQL>select count(*) as Rows from RED_Data where Q1 in ('01','02')</SQL>"
				+ "<XML>IF((Q1=01));IF((Q1=02))</XML><TagCode>01</TagCode><TagName>Q1</TagName><TagText>Rice</TagText><SampleSize>50</SampleSize><Allow>0</Allow><Active>1</Active>"
				+ "<AchievedCount>50</AchievedCount><PendingCount>0</PendingCount><Done>true</Done><XmlDataCnt/></RouNoTagCode101></NewDataSet>");
		write(ClsDeclaration.quotaCodeWidthPath, "<NewDataSet><QuotaCodeWidth><TagName>Q1</TagName><CodeWidth>2</CodeWidth><StartsWith>0</StartsWith></QuotaCodeWidth></NewDataSet>");
		Activity a = interview(Device.startSurvey(home));
		assertNull(next(click(a, 1, 0)));
		assertEquals(ClsDeclaration.terminateMsg, message());
	}

	@Test
	public void videoPlayerIsReleasedWithItsPage() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Intent advert = next(started(next(section(7))));
		// Players created before the video page opens are counted, so index `before` is the first
		// player that page creates.
		int before = players.size();
		ActivityController<FormActivity> page = Robolectric.buildActivity(FormActivity.class, advert).setup();
		assertEquals(24, ClsDeclaration.pgno);
		page.destroy();
		// Destroying the page brings its player to END, the state ShadowMediaPlayer reaches after
		// release.
		assertEquals(ShadowMediaPlayer.State.END, players.get(before).getState());
	}

	/**
	 * Quota rows are static, so each test starts with none.
	 */
	@After
	public void noQuota() {
		ClsDeclaration.hsQuotaRow = new HashMap<>();
	}

	/**
	 * Puts the XML declaration in front of the given body and overwrites the file at path;
	 * try-with-resources closes it, so the content is on disk before the survey reads it.
	 */
	static void write(String path, String xml) throws Exception {
		try (FileWriter w = new FileWriter(path)) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + xml);
		}
	}
}
