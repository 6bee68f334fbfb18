/*
 * Decides when to ask the user for an app review and shows the request through
 * StartupMessagesDialogActivity. Its counters live in Config.config fields that are mirrored into
 * ConfigSettings as strings. Finished-book and download counts grow through the increment methods.
 * Each prompt method checks its count against a baseline recorded at the previous request, then
 * moves the baseline to the current count, so the next request needs a full interval. Some paths
 * also pass an event label to Apptentive.engage, which is held back when the last custom review
 * date falls one to seven days ago.
 */
package com.selravex.core.messages;

import android.content.Context;
import android.text.format.DateUtils;

import com.apptentive.android.sdk.Apptentive;
import com.selravex.core.R;
import com.selravex.core.config.Config;
import com.selravex.core.config.ConfigSettings;

import java.util.Calendar;

public class CustomUserReview
{

	public static boolean okayToAskForReviewAfterFinishedBook()
	{
		// Example: an interval of 3, a baseline of 2 and 5 finished books give 5 - 2 = 3, which
		// meets the interval; an interval of 0 or below turns the finished-book prompt off.
		int numberOfBooksBetweenRequests = Config.config.BOOK_COMPLETIONS_BETWEEN_REVIEW_REQUESTS;
		int numberOfCompletedAtLastReviewRequest = getNumberOfCompletedAtLastReviewRequest();
		int numberOfFinishedBooks = getNumberOfFinishedBooks();

		return (numberOfBooksBetweenRequests > 0 && (numberOfFinishedBooks - numberOfCompletedAtLastReviewRequest) >= numberOfBooksBetweenRequests && isCurrentVersionAlreadyReviewed() == false );
	}

	/**
	 * True once VERSION_NAME equals "1.0", the value setNewCurrentVersion writes, and this blocks
	 * both prompt checks.
	 */
	private static boolean isCurrentVersionAlreadyReviewed() {
        String reviewedVersionName = Config.config.VERSION_NAME;
        return "1.0".equals(reviewedVersionName);
    }

    /**
     * Same rule as the finished-book check, using the download counter and the download baseline;
     * an interval of 5 with a baseline of 10 first allows the prompt at 15 downloads.
     */
    public static boolean okayToAskForReviewAfterDownload()
	{
		return (Config.config.DOWNLOADS_BETWEEN_REVIEW_REQUESTS > 0 && (getNumberOfDownloads() - Config.config.DOWNLOAD_COUNT_AT_LAST_DOWNLOAD_REVIEW_REQUEST_KEY) >= Config.config.DOWNLOADS_BETWEEN_REVIEW_REQUESTS && isCurrentVersionAlreadyReviewed() == false );
	}

	public static void promptUserToReviewAppAfterFinishedBookInView(Context context, String bookTitle)
	{
		if (okayToAskForReviewAfterFinishedBook()) {
			// The baseline moves before the dialog is shown, so cancelling the dialog still
			// restarts the interval.
			setNumberOfCompletedAtLastReviewRequest(context);
			apptentiveEngageWithEventLabel(context, "finished-book");

			StringBuilder message = new StringBuilder();
			// A null title switches the first part to a generic text that takes no title argument.
			if (bookTitle == null) {
				message.append(context.getString(R.string.review_download_title_enjoyed));
			}
			else {
				message.append( context.getString(R.string.review_end_message_part_1, bookTitle));
			}
			message.append("\n\n");

			message.append( context.getString(R.string.review_end_message_part_2_book_rate, bookTitle));

			StartupMessagesDialogActivity.showStartupMessagesDialogActivity(context, "REVIEW",
					 context.getResources().getString(R.string.review_download_end),
					 message.toString(),
					 context.getString(R.string.generic_ok),
					 context.getString(R.string.generic_cancel),
					 "Finish Book Rating Request",
					 null,
					 null);
		}
	}

	/**
	 * Same flow as the finished-book prompt, but it sends no Apptentive event and ends with the
	 * read text instead of the rate text.
	 */
	public static void promptUserToReviewAppAfterFinishedSpeedReadingeBookInView(Context context, String bookTitle)
	{
		if (okayToAskForReviewAfterFinishedBook()) {
			setNumberOfCompletedAtLastReviewRequest(context);

			StringBuilder message = new StringBuilder();
			if (bookTitle == null) {
				message.append(context.getString(R.string.review_download_title_enjoyed));
			}
			else {
				message.append(context.getString(R.string.review_end_message_part_1, bookTitle));
			}
			message.append("\n\n");

			message.append( context.getString(R.string.review_end_message_part_2_book_read));

			StartupMessagesDialogActivity.showStartupMessagesDialogActivity(context, "REVIEW",
					context.getResources().getString(R.string.review_download_end),
					message.toString(),
					context.getString(R.string.generic_ok),
					context.getString(R.string.generic_cancel),
					"Finish Book Rating Request",
					null,
					null);
		}
	}

	public static void promptUserToReviewAppAfterFinishedAudiobookInView(Context context, String bookTitle)
	{
		if (okayToAskForReviewAfterFinishedBook()) {
			setNumberOfCompletedAtLastReviewRequest(context);
			apptentiveEngageWithEventLabel(context, "finished-audiobook");

			StringBuilder message = new StringBuilder();
			if (bookTitle == null) {
				message.append(context.getString(R.string.review_download_title_enjoyed));
			}
			else {
				message.append( context.getString(R.string.review_end_message_part_1, bookTitle));
			}
			message.append("\n\n");

			if (Config.config.ENABLE_CONCERTS || Config.config.ENABLE_AUDIOBOOKS) {
				message.append( context.getString(R.string.review_end_message_part_2_audio));
			}
			else {
				message.append( context.getString(R.string.review_end_message_part_2_audio_2));
			}

			StartupMessagesDialogActivity.showStartupMessagesDialogActivity(context, "REVIEW",
					 context.getResources().getString(R.string.review_download_end),
					 message.toString(),
					 context.getString(R.string.generic_ok),
					 context.getString(R.string.generic_cancel),
					 "Finish Book Rating Request",
					 null,
					 null);
		}
	}

	public static void promptUserToReviewAppAfterBookDownloadInView(Context context)
	{
		if (okayToAskForReviewAfterDownload()) {

			// Moves the download baseline to the current count, both in memory and in
			// ConfigSettings, so the next prompt needs another full interval of downloads.
			Config.config.DOWNLOAD_COUNT_AT_LAST_DOWNLOAD_REVIEW_REQUEST_KEY = Config.config.DOWNLOAD_COUNTER_KEY;
			ConfigSettings.setString(context, ConfigSettings.DOWNLOAD_COUNT_AT_LAST_DOWNLOAD_REVIEW_REQUEST_KEY, String.valueOf(Config.config.DOWNLOAD_COUNTER_KEY));

			String title =  context.getResources().getString(R.string.download_progress_dialog_text);
			String message;
			// Only the two ebook-search flags and the two audiobook flags send an Apptentive
			// event; any other build gets the generic text and no event.
			if (Config.config.EBOOK_SEARCH_VERSION || Config.config.EBOOK_SEARCH_PRO_VERSION) {
				message = context.getString(R.string.review_download_title_enjoy);
				apptentiveEngageWithEventLabel(context, "book-download");
			}
			else if (Config.config.INKSTONE_AUDIOBOOKS_FREE_VERSION || Config.config.INKSTONE_AUDIOBOOKS_PRO_VERSION) {
				message = context.getString(R.string.review_download_title_enjoy_audiobook);
				apptentiveEngageWithEventLabel(context, "audiobook-download");
			}
			else {
				message = context.getString(R.string.review_download_title_enjoy);
			}

			message += "\n\n";
			message += context.getString(R.string.review_download_message_part_2);

			StartupMessagesDialogActivity.showStartupMessagesDialogActivity(context, "REVIEW",
					title,
					message,
					context.getString(R.string.generic_ok),
					context.getString(R.string.generic_cancel),
					"Download Rating Request",
					null,
					null);
		}
	}

	/**
	 * Records the current finished total as the baseline for the next finished-book check, and
	 * always returns true.
	 */
	private static boolean setNumberOfCompletedAtLastReviewRequest(Context context)
	{
		Config.config.FINISHED_COUNTER_KEY = getNumberOfFinishedBooks();
		ConfigSettings.setString(context, "finished-counter-key", String.valueOf(getNumberOfFinishedBooks()));

		return true;
	}

	/**
	 * After this runs, isCurrentVersionAlreadyReviewed reports true and no review prompt passes
	 * its check.
	 */
	public static boolean setNewCurrentVersion(Context context) {
        Config.config.VERSION_NAME = "1.0";
        ConfigSettings.setString(context, "version-name-key", Config.config.VERSION_NAME);

        return true;
    }

	private static int getNumberOfCompletedAtLastReviewRequest()
	{
		return Config.config.FINISHED_COUNTER_KEY;
	}

	private static int getNumberOfFinishedBooks()
	{
		return Config.config.TOTAL_FINISHED_COUNTER_KEY;
	}

	public static void incrementNumberOfFinishedBooks(Context context)
	{
		// The in-memory count is raised first and the new value is then persisted as a string, so
		// both stay equal.
		Config.config.TOTAL_FINISHED_COUNTER_KEY++;
		ConfigSettings.setString(context, "total-finished-counter-key",  String.valueOf(Config.config.TOTAL_FINISHED_COUNTER_KEY));
	}

	private static void apptentiveEngageWithEventLabel(Context context, String eventLabel) {
		int daysSinceLastReview = getNumberOfDaysSinceLastReviewAppeared();
		// A gap of 0 days (the same calendar day) or of more than 7 days counts as not recent and
		// lets the event through.
		boolean shownReviewInMostRecentSevenDays = (daysSinceLastReview > 0 && daysSinceLastReview <= 7);

		if (shownReviewInMostRecentSevenDays == false) {
			Apptentive.engage(context, eventLabel);
		}
	}

	private static int getNumberOfDaysSinceLastReviewAppeared() {
		Calendar rightNow = toCalendar(System.currentTimeMillis());
		long dateOfLastReviewRequest = Config.config.DATE_OF_LAST_CUSTOM_REVIEW_REQUEST;
		Calendar dateOfLastReviewRequestCal = toCalendar(dateOfLastReviewRequest);
		// Both times are truncated to local midnight, so 23:00 one day and 01:00 the next give a
		// 1-day gap. The absolute value makes a stored date in the future count the same as one in
		// the past.
		long numOfDays = Math.abs(rightNow.getTimeInMillis() - dateOfLastReviewRequestCal.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS;
		return (int) numOfDays;
	}

	/**
	 * Returns a calendar in the default time zone, set to the start of the day that contains
	 * dateInMillis.
	 */
	private static Calendar toCalendar(long dateInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateInMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private static int getNumberOfDownloads()
	{
		return Config.config.DOWNLOAD_COUNTER_KEY;
	}

	public static void incrementNumberOfDownloads(Context context)
	{
		// The download total is persisted under download-counter-key, the same way as the
		// finished-book total.
		Config.config.DOWNLOAD_COUNTER_KEY++;
		ConfigSettings.setString(context, "download-counter-key",  String.valueOf(Config.config.DOWNLOAD_COUNTER_KEY));
	}
}
