/*
 * Shows the recorded history of one named item for the logged-in profile as a list and a line
 * graph. onCreateView binds the views, reads the item name from the fragment arguments and the
 * saved login from Prefs. onResume then either shows a no-network dialog or posts the profile id,
 * unique id and name to the history endpoint. The Retrofit callback parses the JSON reply, fills
 * the RecyclerView through ParticularHistoryAdapter and builds a LineGraphSeries from the same
 * items plus one extra anchor point at y -4. Tapping the back row swaps this fragment for History
 * in the home container.
 */
package com.briririx.betterguide.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.adapter.ParticularHistoryAdapter;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.DetailsDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.ParticularItem;
import com.briririx.betterguide.retrofit.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LabelledDataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rmn.androidscreenlibrary.ASSL;

/**
 * Acts as its own click listener, so onClick can route by view id.
 */
public class ParticularHistory extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView from the "dataLogin" entry in Prefs; fetchParticularHistory reads its
     * profile and unique ids, so it must be set before onResume starts the request.
     */
    private DataLogin loginData;
    /**
     * Replaced by the "name" argument; it is shown as the title, sent as the request's name and
     * used as the title of the details dialog.
     */
    private String particularName = "";
    private TextView titleView, goBackText;
    private LinearLayout historyButton;
    private RecyclerView historyList;
    private GraphView graphView;

    public ParticularHistory() {
        // Default constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_particular_history, container, false);

        // Only the width is compared below; it decides whether ASSL rescales the layout.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        // Below 1536 px wide, ASSL is given the root container and the 1134 and 720 values so it
        // can scale the layout to this screen; wider screens keep the layout as inflated.
        if (width < 1536) {
            final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.container);
            final ASSL assl = new ASSL(getActivity(), mainLayout, 1134, 720, false);
        }

        // Any exception here, such as missing arguments, a missing font asset or a failed read of
        // the stored login, is printed and the view is still returned, so the screen appears with
        // whatever was set before the failure.
        try {
            bindViews(view);

            // getArguments() must be non-null and hold "name"; a null Bundle throws here and lands
            // in the catch below.
            particularName = getArguments().getString("name");
            final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
            loginData = Prefs.getInstance(getActivity()).getObject("dataLogin", DataLogin.class);

            titleView.setText(particularName);
            titleView.setTypeface(font);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen fetches again; when the network
        // state is not CONNECTED only the dialog is shown, and the list and graph are left as they
        // were.
        if (AppController.getInstance().getNetworkState() != NetworkInfo.State.CONNECTED) {
            new BasicDialog().showDialog(getActivity(), "No Internet Connection!", getString(R.string.no_network), false, false, 0);
        } else {
            fetchParticularHistory();
        }
    }

    /**
     * Looks up and styles the views and stores them in fields; it must run before onCreateView
     * sets the title and before fetchParticularHistory touches the graph.
     */
    private void bindViews(View view) {
        TextView timeText = (TextView) view.findViewById(R.id.timeText);
        TextView infoText = (TextView) view.findViewById(R.id.infoText);
        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        timeText.setTypeface(font);
        infoText.setTypeface(font);

        goBackText = (TextView) view.findViewById(R.id.goBackText);
        // The underline span covers the whole text, from 0 to its length, so the link look comes
        // from the text itself.
        SpannableString underline = new SpannableString("Go back");
        underline.setSpan(new UnderlineSpan(), 0, underline.length(), 0);
        goBackText.setText(underline);
        // titleView and timeText are the same view, so the name set in onCreateView replaces this
        // view's text.
        titleView = (TextView) view.findViewById(R.id.timeText);

        historyButton = (LinearLayout) view.findViewById(R.id.back);
        historyList = (RecyclerView) view.findViewById(R.id.particularList);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyList.setItemAnimator(new DefaultItemAnimator());

        // Only the back row gets this listener; onClick matches its id.
        historyButton.setOnClickListener(this);

        graphView = (GraphView) view.findViewById(R.id.graph);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // replaceFragment adds nothing to the back stack, so this row is the way back to
                // the History list.
                replaceFragment(new History(), "history");
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the fragment in R.id.home_container with slide animations and commits at once;
     * getActivity() must be non-null, and the only caller is the click handler.
     */
    private void replaceFragment(final Fragment fragment, final String title) {
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        transaction.replace(R.id.home_container, fragment, title);
        transaction.commit();
    }

    private void fetchParticularHistory() {
        // The graph stays hidden until a reply with records arrives; the progress dialog is
        // dismissed by the reply handlers when the screen is still attached.
        graphView.setVisibility(View.INVISIBLE);
        ProgressBarDialog.show(getActivity(), "");
        // The request body holds the profile id and unique id from the stored login, plus the item
        // name.
        final HashMap<String, String> params = new HashMap<>();
        params.put("profile_id", loginData.getProfileId());
        params.put("user_unique_id", loginData.getUniqueId());
        params.put("name", particularName);
        // success casts the body to String, so the API must deliver it as a String.
        RestClient.getApi(getActivity()).viewParticularHistory(params, new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        // A reply that comes after the screen was left has nothing to show on.
                        if (getActivity() == null) {
                            return;
                        }
                        // Parsing and drawing happen only while the fragment is attached; with no
                        // activity, the progress dialog is not dismissed here.
                        handleHistoryResponse((String) o, response);
                    }

                    // Every backslash is stripped before parsing, so escaped JSON text becomes
                    // plain JSON. A reply missing "message" throws JSONException, which is
                    // printed, and the progress dialog is still dismissed after the catch.
                    public void handleHistoryResponse(String body, Response response) {
                        LogHelper.error("SignUpResponse==", ",," + body.replaceAll("\\\\", ""));
                        String jsonLine = body.replaceAll("\\\\", "");
                        try {
                            JSONObject jObj = new JSONObject(jsonLine);
                            String message = jObj.getString("message");
                            // A "success" message in any case leads to the records; any other
                            // message shows validation_errors with the p tags removed.
                            if (message.equalsIgnoreCase("success")) {
                                String total_records = jObj.getString("total_records");
                                // total_records is compared as text, so only the exact string "0"
                                // counts as empty.
                                if (total_records.equalsIgnoreCase("0")) {
                                    new BasicDialog().showDialog(getActivity(), "Oops!", "No Data found!", false, false, 0);
                                } else {
                                    graphView.setVisibility(View.VISIBLE);
                                    JSONArray history = jObj.getJSONArray("history");
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<ParticularItem>>() {
                                    }.getType();
                                    // Gson maps the "history" array to ParticularItem objects; for
                                    // a List type Gson builds an ArrayList, which is what the cast
                                    // on the next line relies on.
                                    List<ParticularItem> dataList = gson.fromJson(history.toString(), type);
                                    final ArrayList<ParticularItem> resultsArray = (ArrayList<ParticularItem>) dataList;
                                    final ParticularHistoryAdapter adapter = new ParticularHistoryAdapter(getActivity(), resultsArray);
                                    historyList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
                                    final Calendar c = Calendar.getInstance();
                                    final String strDate = formatter.format(c.getTime());
                                    try {
                                        formatter.parse(strDate);
                                    } catch (final ParseException e) {
                                        e.printStackTrace();
                                    }

                                    c.add(Calendar.DATE, 3);

                                    String datePlus3days = formatter.format(c.getTime());
                                    Date nextDate3 = null;
                                    try {
                                        nextDate3 = formatter.parse(datePlus3days);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    SimpleDateFormat firstEntryFormat = new SimpleDateFormat("dd MMMM yyyy");
                                    Calendar firstEntryCalendar = Calendar.getInstance();
                                    try {
                                        // firstEntryDate holds the first entry's date and is also
                                        // unused; on a parse error firstEntryCalendar keeps the
                                        // current time.
                                        firstEntryCalendar.setTime(firstEntryFormat.parse(resultsArray.get(0).getDate()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    Date firstEntryDate = firstEntryCalendar.getTime();

                                    // The array has one slot more than there are items. The loop
                                    // fills it from the front while reading the items from the
                                    // back. With 3 items: j=3 puts the anchor, one day before item
                                    // 2's date at y -4, into slot 0; j=2, 1 and 0 then put items
                                    // 2, 1 and 0 into slots 1, 2 and 3.
                                    final DataPoint[] dataPoints = new DataPoint[resultsArray.size() + 1];
                                    int indexer = 0;
                                    for (int j = dataPoints.length - 1; j >= 0; j--) {
                                        if (j == dataPoints.length - 1) {
                                            SimpleDateFormat pointFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                            Calendar pointCalendar = Calendar.getInstance();
                                            try {
                                                // For the anchor, j-1 is the last item. If parsing
                                                // throws, the minus-one-day step is skipped as well,
                                                // and the point keeps the current time.
                                                pointCalendar.setTime(pointFormat.parse(resultsArray.get(j - 1).getDate()));
                                                pointCalendar.add(Calendar.DATE, -1);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            Date pointDate = pointCalendar.getTime();
                                            dataPoints[indexer] = new LabelledDataPoint(pointDate, -4.0, "", "");
                                        } else {
                                            // The saved dates have English month names (Step1Fragment
                                            // writes them so), whatever the device's language.
                                            SimpleDateFormat pointFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                            Calendar pointCalendar = Calendar.getInstance();
                                            try {
                                                // A parse failure is printed and leaves this point
                                                // at the current time.
                                                pointCalendar.setTime(pointFormat.parse(resultsArray.get(j).getDate()));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            Date pointDate = pointCalendar.getTime();
                                            // The y value is the item's value parsed as a double,
                                            // and the point keeps the item's time and date as
                                            // labels for the tap dialog; a non-numeric value
                                            // throws NumberFormatException, which the
                                            // JSONException catch does not handle.
                                            dataPoints[indexer] = new LabelledDataPoint(pointDate, Double.parseDouble(resultsArray.get(j).getValue()), resultsArray.get(j).getTime(), resultsArray.get(j).getDate());
                                        }
                                        indexer++;
                                    }
                                    final LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dataPoints);
                                    series.setDrawDataPoints(true);

                                    series.setColor(Color.parseColor("#2D80FF"));
                                    series.setBackgroundColor(Color.parseColor("#EFEFFA"));
                                    series.setDrawBackground(true);
                                    // Each fetch runs on resume, so old series are removed first;
                                    // otherwise every return to the screen would add another line.
                                    graphView.removeAllSeries();
                                    graphView.addSeries(series);
                                    // This later setColor call overrides the colour set before the
                                    // series was added, so the line is drawn in Color.BLUE.
                                    series.setColor(Color.BLUE);
                                    series.setDrawDataPoints(true);
                                    series.setDataPointsRadius(5.0f);
                                    series.setThickness(5);

                                    // show the details of a tapped point
                                    series.setOnDataPointTapListener((series1, dataPoint) -> {
                                        int index;
                                        double x = dataPoint.getX();
                                        double y = dataPoint.getY();
                                        for (index = 0; index < resultsArray.size(); index++) {
                                            if (Double.parseDouble(resultsArray.get(index).getValue()) == x) {
                                                break;
                                            }
                                        }
                                        // Every point is a LabelledDataPoint, so the casts hold;
                                        // the anchor point has empty labels, so its dialog shows
                                        // only the line break and the y value -4.
                                        String time = ((LabelledDataPoint) dataPoint).getTime() + "\n" + ((LabelledDataPoint) dataPoint).getDate();
                                        new DetailsDialog().show(getActivity(), particularName, time, false, false, 0, "Voice Result : " + y);
                                    });

                                    graphView.getGridLabelRenderer().setGridColor(Color.parseColor("#B5B5B5"));
                                    graphView.getGridLabelRenderer().setHighlightZeroLines(true);
                                    graphView.getGridLabelRenderer().setHorizontalLabelsColor(Color.parseColor("#B5B5B5"));
                                    graphView.getGridLabelRenderer().setVerticalLabelsColor(Color.BLACK);
                                    graphView.getGridLabelRenderer().setVerticalLabelsAlign(Paint.Align.LEFT);
                                    graphView.getGridLabelRenderer().setTextSize(24.0F);
                                    graphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
                                    // reloadStyles applies the colours, alignment and text size
                                    // set above to the renderer.
                                    graphView.getGridLabelRenderer().reloadStyles();

                                    // x values are dates in milliseconds, because each DataPoint
                                    // was built from a Date, so this formatter prints them as
                                    // dates; more than two items get three x labels, otherwise
                                    // two.
                                    graphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getActivity()));
                                    if (resultsArray.size() > 2) {
                                        graphView.getGridLabelRenderer().setNumHorizontalLabels(3);
                                    } else {
                                        graphView.getGridLabelRenderer().setNumHorizontalLabels(2);
                                    }
                                    graphView.setTitleTextSize(32);

                                    SimpleDateFormat boundsFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                                    Calendar boundsCalendar = Calendar.getInstance();
                                    try {
                                        // The bounds are based on the last item's date D: the
                                        // minimum is D-1 and the maximum is D+2, which is three
                                        // days after the minimum. If parsing fails, the minimum is
                                        // the current time and the maximum is three days later.
                                        boundsCalendar.setTime(boundsFormat.parse(resultsArray.get(resultsArray.size() - 1).getDate()));
                                        boundsCalendar.add(Calendar.DATE, -1);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    Date minXDate = boundsCalendar.getTime();
                                    boundsCalendar.add(Calendar.DATE, 3);
                                    Date maxXDate = boundsCalendar.getTime();

                                    // a single entry gets fixed x bounds around its date
                                    if (resultsArray.size() <= 1) {
                                        // With more than one entry, the x range is left to the
                                        // graph's automatic bounds.
                                        graphView.getViewport().setMinX(minXDate.getTime());
                                        graphView.getViewport().setMaxX(maxXDate.getTime());
                                        graphView.getViewport().setXAxisBoundsManual(true);
                                    }
                                    // The y range is fixed from -4 to 6, so the anchor point sits
                                    // on the bottom edge.
                                    graphView.getViewport().setMinY(-4.0);
                                    graphView.getViewport().setMaxY(6.0);
                                    // Redraws the graph with the new series and bounds without
                                    // resetting them.
                                    graphView.onDataChanged(false, false);
                                    graphView.getViewport().setBackgroundColor(Color.WHITE);
                                    graphView.getViewport().setYAxisBoundsManual(true);
                                }
                            } else {
                                // The error text arrives as HTML paragraphs, and only the p tags
                                // are removed before it is shown.
                                final String validation_errors = jObj.getString("validation_errors");
                                new BasicDialog().showDialog(getActivity(), "Oops!", validation_errors.replace("<p>", "").replace("</p>", ""), false, false, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after both the success and the error branch and after a
                        // JSONException.
                        ProgressBarDialog.dismiss(getActivity());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // With no activity, the dialog calls are skipped.
                        if (getActivity() == null) {
                            return;
                        }
                        ProgressBarDialog.dismiss(getActivity());
                        new BasicDialog().showDialog(getActivity(), "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
                    }
                }
        );
    }
}
