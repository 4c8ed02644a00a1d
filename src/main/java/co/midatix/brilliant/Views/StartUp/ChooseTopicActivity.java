/*
 * Topic picker. It loads enabled topics in their stored order into a list of checkbox rows, lets
 * the user toggle them one at a time or all at once, and on OK writes every topic's selected flag
 * back to the database. All parts share the one topics list: the adapter binds from it, row taps
 * and the select-all box write to it and refresh the adapter, and OK reads it. When opened from
 * the splash or level screen, it also advances the user state and starts either the one-time
 * tutorial or the study screen. OK saves only when at least one topic is selected.
 */
package co.midatix.brilliant.Views.StartUp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.Models.TopicModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.Views.Dialog.OneItemDialog;
import co.midatix.brilliant.Views.Main.StudyActivity;
import co.midatix.brilliant.sqlite.Database;

import com.appsee.Appsee;

import java.util.ArrayList;

public class ChooseTopicActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout btnOk;
    CheckBox cbSelectAll;
    /**
     * The selected flag on each model is both what the rows display and what OK saves.
     */
    ArrayList<TopicModel> topics;
    Database db;
    public RecyclerView rv;
    public LinearLayoutManager layoutManager;
    CCCAdapter adapter;

    String source = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_topic);
        if (Config.recordOrNot) {
            Appsee.start();
        }

        // Precondition: the launching intent carries a source string extra, and the two setup-flow
        // values trigger the state change.
        source = getIntent().getExtras().getString("source");

        if (source.equals("SplashScreenActivity") || source.equals("ChooseLevelActivity")) {
            Config.SET_STATE(UserState.SelectingTopic, this);
        }

        // The connection is closed after loading and reopened in onClick for the save.
        db = new Database(this);
        db.open();
        // Only enabled topics are loaded, so OK writes back only the topics shown here.
        topics = db.getTopics("where enabled = 1 order by orderr");
        db.close();

        rv = (RecyclerView) findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        adapter = new CCCAdapter(this);
        rv.setAdapter(adapter);

        btnOk = (LinearLayout) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this::onClick);

        cbSelectAll = (CheckBox) findViewById(R.id.cbAll);
        // Sets every topic's flag to the box's state and refreshes all rows, so unchecking clears
        // picks made one at a time too. Toggling single rows never updates this box.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < topics.size(); i++) topics.get(i).selected = true;
                } else {
                    for (int i = 0; i < topics.size(); i++) topics.get(i).selected = false;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            boolean flag = false;
            // flag becomes true if any topic is selected; an empty list leaves it false, so OK
            // shows the dialog and saves nothing.
            for (TopicModel t : topics) if (t.selected) flag = true;
            if (!flag) {
                OneItemDialog info = new OneItemDialog(this);
                info.listener = new OneItemDialog.InfoDialogListener() {
                    @Override
                    public void okOk() {
                    }
                };
                info.show(R.string.sChooseLevel_ar, false);
            } else {
                // Every loaded topic is written whether it is selected or not, so deselections are
                // saved too.
                db.open();
                for (TopicModel t : topics) {
                    db.updateTopic(t);
                }
                db.close();

                if (source.equals("SplashScreenActivity") || source.equals("ChooseLevelActivity")) {
                    Config.SET_STATE(UserState.RedyToLearn, this);
                    //Ensure this code will run only in first launch:
                    HSp sp = new HSp(this);
                    // The ft value defaults to true when absent and is set to false before the
                    // tutorial starts, so only the first setup run shows the tutorial and later
                    // runs go to the study screen.
                    if (sp.readFromPreferences("user", "ft", "true").equals("true"))
                    {
                        sp.saveToPreferences("user", "ft", "false");
                        startActivity(new Intent(this, SliderTutorialActivity.class));
                    }
                    else if (source.equals("SplashScreenActivity") || source.equals("ChooseLevelActivity")) {
                        startActivity(new Intent(this, StudyActivity.class));
                    }
                }

                // finish closes the picker after every successful save; when opened from settings,
                // it just returns to the previous screen.
                finish();
            }
        }
    }

    /**
     * An inner class, so it reads the activity's topics list directly and keeps no copy of its
     * own.
     */
    public class CCCAdapter extends RecyclerView.Adapter<CCCAdapter.ViewHolder> {
        Context context;
        LayoutInflater inflater;

        public CCCAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.card_choose_cat, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The checkbox state comes from the model on every bind, so a recycled row never keeps
            // a stale check.
            holder.title.setText(topics.get(position).localizedName);
            holder.cb.setChecked(topics.get(position).selected);
            // The last row has no divider below it; a recycled row gets its divider back.
            holder.line.setVisibility(position == topics.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RelativeLayout lly;
            public View line;
            public TextView title;
            public CheckBox cb;

            public ViewHolder(View itemView) {
                super(itemView);
                lly = (RelativeLayout) itemView.findViewById(R.id.ccc_lly);
                line = itemView.findViewById(R.id.ccc_line);
                title = (TextView) itemView.findViewById(R.id.ccc_title);
                cb = (CheckBox) itemView.findViewById(R.id.ccc_cb);
                // Taps on the row container flip both the checkbox and the model flag for that
                // row.
                lly.setOnClickListener(this::onClick);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ccc_lly) {
                    // getAdapterPosition gives the row's current index in topics, and the full
                    // refresh afterwards redraws every row, dividers included.
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        topics.get(getAdapterPosition()).selected = false;
                    } else {
                        cb.setChecked(true);
                        topics.get(getAdapterPosition()).selected = true;
                    }
                    CCCAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }
}
