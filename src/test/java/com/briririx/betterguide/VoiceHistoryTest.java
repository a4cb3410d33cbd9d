/*
 * Robolectric tests of the voice history screens, reached from MainActivity through the drawer's
 * Results entry and its history button. Earlier results are put on the test server with
 * savedOnServer. openHistory stores local results and sets the two Prefs flags a finished
 * recording and a finished upload write, then navigates so the History fragment appears in
 * R.id.flContent. The rows helper reads every list row's texts, which the tests compare with what
 * the server holds. One test follows a row into ParticularHistory, reads its graph's points, taps
 * one and checks the details dialog; the others cover the record and continue buttons and an empty
 * history.
 */
package com.briririx.betterguide;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.fragments.BioFeedBackFragment;
import com.briririx.betterguide.fragments.DiscoverFragment;
import com.briririx.betterguide.fragments.History;
import com.briririx.betterguide.fragments.ParticularHistory;
import com.briririx.betterguide.fragments.Step1Fragment;
import com.briririx.betterguide.helpers.Prefs;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BaseSeries;
import com.jjoe64.graphview.series.DataPointInterface;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VoiceHistoryTest extends VoiceAppTest {

    /**
     * Set by launchMain in each test, directly or through openHistory, and read inside the waitFor
     * lambdas, which is why it is a field rather than a local.
     */
    private MainActivity main;

    /** Results of an earlier scan on the server, as BioFeedBackFragment uploads them. */
    private void savedOnServer(String date, String organ, String value) throws Exception {
        // Each call sends a single voiceAnalysis entry at index 0, always of type "Organ" and at
        // 09:00 am, so every saved point carries the time that the details dialog later shows
        // above its date.
        post("patient_report/api_saveResult", "profile_id", login.getProfileId(), "user_unique_id", login.getUniqueId(),
                "voiceAnalysis[0][type]", "Organ", "voiceAnalysis[0][name]", organ, "voiceAnalysis[0][value]", value,
                "voiceAnalysis[0][date]", date, "voiceAnalysis[0][time]", "09:00 am");
    }

    /** Opens the results of a scan made in this visit, already uploaded, and their history. */
    private History openHistory() throws Exception {
        // Local results must exist before launch: the Results screen shows an error dialog instead
        // when the chosen profile has none.
        storeResults();
        // "saved" is the value the Results screen writes once its upload ends, so this visit
        // counts as already uploaded.
        Prefs.getInstance(main = launchMain()).putString("DataSaved", "saved");
        // "recorded" is what a finished recording writes, and it selects the recorded branch of
        // the history's record button.
        Prefs.getInstance(main).putString("isVoiceRecord", "recorded");
        openDrawerItem(main, "Results");
        main.findViewById(R.id.historyButton).performClick();
        // The click starts a fragment transaction that does not run at once, so idle(0) gives it a
        // chance to run before the lookup.
        idle(0);
        return (History) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The texts of each row of the list, scrolled into view one after the other. */
    private static List<String> rows(Fragment fragment, int list, int... ids) {
        // Only rows laid out on screen have view holders, so each position is scrolled to and
        // given idle(100) before findViewHolderForAdapterPosition, which returns null otherwise.
        RecyclerView rows = fragment.getView().findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            idle(100);
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                // Texts of the given ids are joined with one space in the order of the ids, with
                // none before the first; journeyText, hzText, dateText and timeText give, for
                // example, "Mold +100.0 ", the date, then " 10:15 am".
                line.append(line.length() == 0 ? "" : " ").append(text(row, id));
            }
            texts.add(line.toString());
        }
        return texts;
    }

    @Test
    public void historyListsTheResultsTheResultsScreenUploaded() throws Exception {
        // Nothing is marked as saved here, so opening Results uploads the stored results; the test
        // waits until DataSaved becomes "saved" and closes the success dialog before going to the
        // history.
        storeLogin("lou");
        storeResults();
        main = launchMain();
        openDrawerItem(main, "Results");
        waitFor(() -> "saved".equals(Prefs.getInstance(main).getString("DataSaved", "")));
        clickOk(basicDialog());

        main.findViewById(R.id.historyButton).performClick();
        idle(0);
        History history = (History) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertEquals("lou's history based on biofeedback", text(history.getView(), R.id.title));
        // The list's adapter is set only once the history has arrived, so the rows are read after
        // it exists and after one more layout pass.
        waitFor(() -> ((RecyclerView) history.getView().findViewById(R.id.historyList)).getAdapter() != null);
        idle(100);
        List<String> rows = rows(history, R.id.historyList, R.id.journeyText, R.id.hzText, R.id.dateText, R.id.timeText);
        // One row for each of the three uploaded top results; rows are checked with contains, so
        // this test does not fix their order.
        assertEquals(3, rows.size());
        assertTrue(rows.contains("Mold +100.0 " + TODAY + " 10:15 am"));
        assertTrue(rows.contains("Zinc +100.0 " + TODAY + " 10:15 am"));
        assertTrue(rows.contains("Liver +100.0 " + TODAY + " 10:15 am"));
    }

    @Test
    @Config(qualifiers = "de")
    public void aRowShowsThatResultsHistoryWithItsGraphAndATappedPointItsDetails() throws Exception {
        storeLogin("max");
        // Two days in a row: the graph's rounded date axis then spans both points.
        savedOnServer("05 Feb 2024", "Mold", "+1.5");
        // The Zinc result on the first day shows that the detail view keeps only entries with the
        // tapped item's name.
        savedOnServer("05 Feb 2024", "Zinc", "-0.5");
        savedOnServer("06 Feb 2024", "Mold", "+2.0");
        History history = openHistory();
        waitFor(() -> ((RecyclerView) history.getView().findViewById(R.id.historyList)).getAdapter() != null);
        idle(100);
        RecyclerView rows = history.getView().findViewById(R.id.historyList);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Position 0 is taken as the newest entry, here a Mold result; its view button opens that
        // name's detail screen.
        View newest = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mold", text(newest, R.id.journeyText));
        newest.findViewById(R.id.viewButton).performClick();
        idle(0);

        // The detail fragment sits in R.id.coordinator, and its R.id.timeText holds the item name,
        // not a time.
        ParticularHistory particular = (ParticularHistory) main.getSupportFragmentManager().findFragmentById(R.id.coordinator);
        waitFor(() -> ((RecyclerView) particular.getView().findViewById(R.id.particularList)).getAdapter() != null);
        idle(100);
        assertEquals("Mold", text(particular.getView(), R.id.timeText));
        List<String> items = rows(particular, R.id.particularList, R.id.percentageName, R.id.percentageValue, R.id.dateTxt);
        // Only the two Mold entries are listed; the Zinc result of the same day is left out.
        assertEquals(2, items.size());
        assertTrue(items.contains("Mold +2.0 06 Feb 2024"));
        assertTrue(items.contains("Mold +1.5 05 Feb 2024"));

        GraphView graph = particular.getView().findViewById(R.id.graph);
        assertEquals(View.VISIBLE, graph.getVisibility());
        // Points are read from the first series over its whole x range, lowest x to highest.
        BaseSeries<?> series = (BaseSeries<?>) graph.getSeries().get(0);
        List<Double> ys = new ArrayList<>();
        List<Double> xs = new ArrayList<>();
        for (java.util.Iterator<? extends DataPointInterface> points = series.getValues(series.getLowestValueX(), series.getHighestValueX()); points.hasNext(); ) {
            DataPointInterface point = points.next();
            ys.add(point.getY());
            xs.add(point.getX());
        }
        // Three points where only two results were saved: the extra one, at y -4.0, is the padding
        // before the first day, followed by 1.5 and 2.0 in date order.
        assertEquals(java.util.Arrays.asList(-4.0, 1.5, 2.0), ys);
        // the saved English dates, on a phone set to German: the padding a day before the first
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // x values are the epoch milliseconds of the start of each day in the default time zone,
        // as the English-format parse gives them, so 04 Feb 2024 lies exactly one day before 05
        // Feb 2024.
        assertEquals(java.util.Arrays.asList((double) day.parse("04 Feb 2024").getTime(),
                (double) day.parse("05 Feb 2024").getTime(), (double) day.parse("06 Feb 2024").getTime()), xs);

        // Tap the point of 06 Feb 2024 where the graph drew it.
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        // drawnAt reads screen positions that the series records while drawing, so the draw onto
        // the bitmap must come first; y 2.0 picks the 06 Feb point because no other point has that
        // value.
        PointF at = drawnAt(series, 2.0);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same position 50 ms apart make a tap on the series, which opens
        // the details dialog read back through ShadowDialog.
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        Dialog details = ShadowDialog.getLatestDialog();
        // The dialog's three texts are found by numeric view ids: the name, then time and date on
        // two lines, then the value.
        assertEquals("Mold", text(details, 2131755428));
        assertEquals("09:00 am\n06 Feb 2024", text(details, 2131755429));
        assertEquals("Voice result: Voice Result : 2.0", text(details, 2131755430));

        // Go back lists the history again.
        particular.getView().findViewById(R.id.back).performClick();
        idle(0);
        // Going back puts History in R.id.home_container, not in R.id.flContent where it was first
        // found.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof History);
    }

    /**
     * Reflection reads BaseSeries's private mDataPoints, a map from the screen position of each
     * drawn point to its data point. The first entry whose y equals the given value exactly is
     * returned, so that value must be unique among the drawn points. Before any draw nothing
     * matches and the method throws an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static PointF drawnAt(BaseSeries<?> series, double y) throws Exception {
        Field field = BaseSeries.class.getDeclaredField("mDataPoints");
        field.setAccessible(true);
        for (Map.Entry<PointF, DataPointInterface> point : ((Map<PointF, DataPointInterface>) field.get(series)).entrySet()) {
            if (point.getValue().getY() == y) {
                return point.getKey();
            }
        }
        throw new AssertionError("no point drawn at y " + y);
    }

    @Test
    public void onceRecordedTheRecordButtonShowsTheResults() throws Exception {
        storeLogin("ned");
        openHistory();
        // Nothing is on the server for this profile, so the history shows the "No Data found!"
        // dialog, as anEmptyHistoryShowsItsDialog checks, and it has to be closed before the
        // record button is tapped.
        waitFor(() -> basicDialog() != null);
        clickOk(basicDialog());
        // With isVoiceRecord "recorded", the record button opens the results in
        // BioFeedBackFragment.
        main.findViewById(R.id.history_record_layout).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BioFeedBackFragment);
    }

    @Test
    public void notRecordedTheRecordButtonRecordsAndContinueOpensDiscover() throws Exception {
        storeLogin("ona");
        History history = openHistory();
        // Clearing isVoiceRecord after History is shown selects the unrecorded branch when the
        // button is tapped.
        Prefs.getInstance(main).putString("isVoiceRecord", "");
        waitFor(() -> basicDialog() != null);
        clickOk(basicDialog());
        main.findViewById(R.id.history_record_layout).performClick();
        idle(0);
        // The recorder, Step1Fragment, goes into R.id.frag_holder inside the History's own view
        // rather than replacing History.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frag_holder) instanceof Step1Fragment);
        assertTrue(history.getView().findViewById(R.id.frag_holder).findViewById(R.id.record_layout) != null);

        // Continue then leaves for DiscoverFragment in the main container.
        main.findViewById(R.id.history_continue_layout).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DiscoverFragment);
    }

    @Test
    public void anEmptyHistoryShowsItsDialog() throws Exception {
        storeLogin("oz");
        openHistory();
        waitFor(() -> basicDialog() != null);
        assertEquals("No Data found!", text(basicDialog(), R.id.basic_message));
        // The list holds no row views when the server returns nothing for the profile.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.historyList)).getChildCount());
    }
}
