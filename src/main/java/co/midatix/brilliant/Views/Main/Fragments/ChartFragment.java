/*
 * Draws a weekly activity chart: a ring showing the share of right answers, plus seven day icons
 * that show a tick or a cross. onCreateView finds the views, then setData does all the work in one
 * pass. setData turns Config.TODAY_DATE into a position in a week that starts on Saturday.
 * tickDays then asks the database, once per day from the week's start up to today, whether a row
 * exists for that day, and tickDay marks each hit. Last, the learn records are summed into a
 * right-answer ratio that is passed to the CircularChart. The database is opened before the day
 * queries and the learn read, and closed after them.
 */
package co.midatix.brilliant.Views.Main.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.CustomView.CircularChart;
import co.midatix.brilliant.Models.LearnModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChartFragment extends Fragment {

    View rootView;
    CircularChart cc;
    /**
     * Seven day slots. Index 0 is the first day of the current week as setData counts it, and
     * higher indexes are later days.
     */
    ImageView Day0Icon;
    ImageView Day1Icon;
    ImageView Day2Icon;
    ImageView Day3Icon;
    ImageView Day4Icon;
    ImageView Day5Icon;
    ImageView Day6Icon;

    private String mParam1;
    private String mParam2;

    public ChartFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the arguments Bundle under "param1" and "param2", and onCreate reads
     * them back from there. Arguments kept this way survive when the system recreates the
     * fragment.
     */
    public static ChartFragment newInstance(String param1, String param2) {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_chart, container, false);

        cc = (CircularChart)rootView.findViewById(R.id.cc);


        // All seven icons must be found before resetDaysTicks and setData run, because both of
        // them call setImageResource on each icon.
        Day0Icon = (ImageView)rootView.findViewById(R.id.Day0Icon);
        Day1Icon = (ImageView)rootView.findViewById(R.id.Day1Icon);
        Day2Icon = (ImageView)rootView.findViewById(R.id.Day2Icon);
        Day3Icon = (ImageView)rootView.findViewById(R.id.Day3Icon);
        Day4Icon = (ImageView)rootView.findViewById(R.id.Day4Icon);
        Day5Icon = (ImageView)rootView.findViewById(R.id.Day5Icon);
        Day6Icon = (ImageView)rootView.findViewById(R.id.Day6Icon);

        resetDaysTicks();
        setData();

        return rootView;
    }

    void setData(){
        // A new helper is made on each call. It is opened only around the queries below.
        Database db = new Database(getContext());

        Calendar myCal = Calendar.getInstance();
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
        Date d = null;
        try{
            // TODAY_DATE must be in yyyy-MM-dd form. The same string is passed to SQLite's
            // julianday in tickDays.
            d = ft.parse(Config.TODAY_DATE);
        }catch (ParseException e){
            e.printStackTrace();
            d = null;
        }
        myCal.setTime(d);
        int today = 0;

        // Maps Calendar's Sunday=1..Saturday=7 to a week that starts on Saturday. Saturday (7)
        // becomes 1, Sunday (1) becomes 2, and Monday (2) becomes 3. So today is also the number
        // of days from the week's start through today, counting both ends.
        switch (myCal.get(Calendar.DAY_OF_WEEK)){
            case 1 :today = 2;break;
            case 2 :today = 3;break;
            case 3 :today = 4;break;
            case 4 :today = 5;break;
            case 5 :today = 6;break;
            case 6 :today = 7;break;
            case 7 :today = 1;break;
        }
        // Every icon goes back to a cross first. A day with no matching row then never keeps a
        // tick from an earlier call.
        resetDaysTicks();
        db.open();
        // Each branch passes today as the exclusive upper bound. The result is one query for each
        // day so far this week. A value of 0 matches no branch and leaves all icons crossed.
        if(today == 1){
            tickDays(0,1,db,myCal);
        }else if(today == 2){
            tickDays(0,2,db,myCal);
        }else if(today == 3){
            tickDays(0,3,db,myCal);
        }else if(today == 4){
            tickDays(0,4,db,myCal);
        }else if(today == 5){
            tickDays(0,5,db,myCal);
        }else if(today == 6){
            tickDays(0,6,db,myCal);
        }else if(today == 7){
            tickDays(0,7,db,myCal);
        }
        ArrayList<LearnModel>list = db.getLearnShort("");
        db.close();

        double right = 0,wrong = 0;

        // Adds up the right and wrong counts over every learn record returned.
        for (LearnModel item : list){
            right += item.right;
            wrong += item.wrong;
        }

        // From here on wrong holds the total number of answers, right plus wrong.
        wrong += right;

        double rightPercent = 0;

        // With no answers at all the ratio stays 0 instead of dividing by zero.
        if(wrong > 0)
            rightPercent = right / wrong;

        // The ratio becomes a whole percent by truncation. For example, right 7 and wrong 2 give
        // 7/9 ≈ 0.777, which becomes 77. The number of learn records is passed as the second
        // argument.
        cc.setProgress((int)(rightPercent * 100),list.size(),16,true,true,16,48,10);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Slot i is checked against the day that lies (to - i - 1) days before today. Example: on
     * Monday, to is 3, so i=0 checks two days back, i=1 checks one day back, and i=2 checks today.
     */
    void tickDays(int from,int to,Database db,Calendar myCal){

        for (int i = from; i < to; i++) {
            // The julianday difference is compared for exact equality. Only rows whose datet lies
            // a whole number of days before TODAY_DATE match.
            int counter = db.counter("select count(id) from day where ( julianday('" + Config.TODAY_DATE + "') -julianday(datet) ) = " + (to - i - 1));
            if (counter > 0) {
                tickDay(i);
            }
        }
    }

    /**
     * An index outside 0..6 changes nothing.
     */
    void tickDay(int index){
        if(index == 0) Day0Icon.setImageResource(R.mipmap.ic_round_tick);
        if(index == 1) Day1Icon.setImageResource(R.mipmap.ic_round_tick);
        if(index == 2) Day2Icon.setImageResource(R.mipmap.ic_round_tick);
        if(index == 3) Day3Icon.setImageResource(R.mipmap.ic_round_tick);
        if(index == 4) Day4Icon.setImageResource(R.mipmap.ic_round_tick);
        if(index == 5) Day5Icon.setImageResource(R.mipmap.ic_round_tick);
        if(index == 6) Day6Icon.setImageResource(R.mipmap.ic_round_tick);
    }

    /**
     * Sets every slot to the cross, the state meaning no activity.
     */
    void resetDaysTicks(){
        Day0Icon.setImageResource(R.mipmap.ic_round_cross);
        Day1Icon.setImageResource(R.mipmap.ic_round_cross);
        Day2Icon.setImageResource(R.mipmap.ic_round_cross);
        Day3Icon.setImageResource(R.mipmap.ic_round_cross);
        Day4Icon.setImageResource(R.mipmap.ic_round_cross);
        Day5Icon.setImageResource(R.mipmap.ic_round_cross);
        Day6Icon.setImageResource(R.mipmap.ic_round_cross);
    }
}
