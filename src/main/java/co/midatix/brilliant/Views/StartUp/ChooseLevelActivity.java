/*
 * Level picker. Five rows act as a single-choice group, and on OK the picked level is saved to
 * preferences and to the shared Config.LEVEL before the screen closes. The source extra decides
 * the flow. When opened from the splash screen, it also records the SelectingLevel state and,
 * after OK, opens the topic picker with itself as the source. When opened from anywhere else, it
 * only saves and closes.
 */
package co.midatix.brilliant.Views.StartUp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.R;

import com.appsee.Appsee;

public class ChooseLevelActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The last picked level, 1 to 5; it starts at 1, and resetRbs keeps it in step with the
     * checked button.
     */
    int currentLevel = 1;
    LinearLayout btnOk;
    RadioButton r1, r2, r3, r4, r5;
    RelativeLayout ll1, ll2, ll3, ll4, ll5;
    HSp sp;
    String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_level);

        if (Config.recordOrNot) {
            Appsee.start();
        }

        // Precondition: the launching intent carries a source string extra.
        source = getIntent().getExtras().getString("source");

        if (source.equals("SplashScreenActivity")) {
            Config.SET_STATE(UserState.SelectingLevel, this);
        }

        sp = new HSp(this);
        r1 = (RadioButton) findViewById(R.id.rb1);
        r2 = (RadioButton) findViewById(R.id.rb2);
        r3 = (RadioButton) findViewById(R.id.rb3);
        r4 = (RadioButton) findViewById(R.id.rb4);
        r5 = (RadioButton) findViewById(R.id.rb5);

        ll1 = (RelativeLayout) findViewById(R.id.lly1);
        ll2 = (RelativeLayout) findViewById(R.id.lly2);
        ll3 = (RelativeLayout) findViewById(R.id.lly3);
        ll4 = (RelativeLayout) findViewById(R.id.lly4);
        ll5 = (RelativeLayout) findViewById(R.id.lly5);

        // Whole rows are the click targets, so tapping anywhere on a row picks that level.
        ll1.setOnClickListener(this::onClick);
        ll2.setOnClickListener(this::onClick);
        ll3.setOnClickListener(this::onClick);
        ll4.setOnClickListener(this::onClick);
        ll5.setOnClickListener(this::onClick);

        btnOk = (LinearLayout) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this::onClick);

        // Level 1 is preselected, so pressing OK without a tap saves level 1.
        resetRbs(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rb1) {
            resetRbs(1);
        }
        if (view.getId() == R.id.rb2) {
            resetRbs(2);
        }
        if (view.getId() == R.id.rb3) {
            resetRbs(3);
        }
        if (view.getId() == R.id.rb4) {
            resetRbs(4);
        }
        if (view.getId() == R.id.rb5) {
            resetRbs(5);
        }
        if (view.getId() == R.id.lly1) {
            resetRbs(1);
        }
        if (view.getId() == R.id.lly2) {
            resetRbs(2);
        }
        if (view.getId() == R.id.lly3) {
            resetRbs(3);
        }
        if (view.getId() == R.id.lly4) {
            resetRbs(4);
        }
        if (view.getId() == R.id.lly5) {
            resetRbs(5);
        }
        if (view.getId() == R.id.btnOk) {

            // Saved as a string under the level key, and copied into Config.LEVEL so screens that
            // read it, such as the settings label, see the change without reloading.
            sp.saveToPreferences("user", "level", "" + currentLevel);
            Config.LEVEL = currentLevel;

            if (source.equals("SplashScreenActivity")) {
                Intent i = new Intent(this, ChooseTopicActivity.class);
                i.putExtra("source", "ChooseLevelActivity");
                startActivity(i);
            }
            // finish runs on both paths, so this screen never stays on the back stack after OK.
            finish();
        }
    }

    /**
     * Clears all five buttons, then checks only the one matching l; for example, l = 3 leaves only
     * r3 checked and currentLevel at 3. A value outside 1 to 5 leaves every button cleared but is
     * still stored.
     */
    void resetRbs(int l) {
        r1.setChecked(false);
        r2.setChecked(false);
        r3.setChecked(false);
        r4.setChecked(false);
        r5.setChecked(false);

        if (l == 1) {
            r1.setChecked(!r1.isChecked());
        }
        if (l == 2) {
            r2.setChecked(!r2.isChecked());
        }
        if (l == 3) {
            r3.setChecked(!r3.isChecked());
        }
        if (l == 4) {
            r4.setChecked(!r4.isChecked());
        }
        if (l == 5) {
            r5.setChecked(!r5.isChecked());
        }
        currentLevel = l;
    }
}
