/*
 * Settings screen fragment. It inflates a panel of rows and sends each tap through one onClick to
 * a learning session, the topic or level picker, the word list, store rating, email or purchase
 * flow. It also draws an overall accuracy ring from the learn records in the database. The level
 * label is refreshed from the shared Config.LEVEL in onStart, so a level saved in the level picker
 * shows once this fragment starts again. A BillingProcessor is created in onCreateView, and the
 * purchase row asks it whether any of three subscription ids is active before choosing between a
 * confirmation dialog and the billing screen.
 */
package co.midatix.brilliant.Views.Main.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midatix.brilliant.Billin2Activity;
import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.CustomView.CircularChart;
import co.midatix.brilliant.Models.LearnModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.Views.Dialog.DialogChooseWordsInDay;
import co.midatix.brilliant.Views.Dialog.OneItemDialog;
import co.midatix.brilliant.Views.Dialog.TwoItemDialog;
import co.midatix.brilliant.Views.Learning.RemidConfig;
import co.midatix.brilliant.Views.Learning.StartLearningActivity;
import co.midatix.brilliant.Views.StartUp.ChooseLevelActivity;
import co.midatix.brilliant.Views.StartUp.ChooseTopicActivity;
import co.midatix.brilliant.Views.Words.WordsListActivity;
import co.midatix.brilliant.sqlite.Database;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;

/**
 * Handles its own row taps and billing events, so both handlers share the fragment's fields.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, BillingProcessor.IBillingHandler {

    /**
     * Filled from the arguments bundle in onCreate; they stay null when the fragment was created
     * without arguments.
     */
    private String mParam1;
    private String mParam2;
    View v;
    LinearLayout btnG5, btnWordsInDay, btnStarApp, btnChooseCategory, btnChooseLevel, btnAllWords, btnRemind;
    LinearLayout btnEmail;
    LinearLayout nav_buy;
    TextView tvLevel;
    CircularChart cc;
    BillingProcessor bp;
    /**
     * Subscription product ids checked by checkRestore; an active subscription to any one of them
     * counts as subscribed.
     */
    String[] skus = {"monthly", "six.months", "yearly"};


    /**
     * Stores both values under the keys that onCreate reads back, so they come back when the
     * framework recreates the fragment from its arguments.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_setting, container, false);

        btnG5 = (LinearLayout) v.findViewById(R.id.btnG5);
        btnWordsInDay = (LinearLayout) v.findViewById(R.id.btnWordsInDay);
        btnStarApp = (LinearLayout) v.findViewById(R.id.btnStarApp);
        btnChooseCategory = (LinearLayout) v.findViewById(R.id.btnChooseCategories);
        btnChooseLevel = (LinearLayout) v.findViewById(R.id.btnChooseLevel);
        btnAllWords = (LinearLayout) v.findViewById(R.id.btnAllWords);
        btnRemind = (LinearLayout) v.findViewById(R.id.btnRemind);
        tvLevel = (TextView) v.findViewById(R.id.tvLevel);

        nav_buy = (LinearLayout) v.findViewById(R.id.nav_buy);
        // Every row routes to the single onClick below, which tells the rows apart by view id.
        nav_buy.setOnClickListener(this::onClick);

        btnEmail = (LinearLayout) v.findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(this::onClick);

        btnG5.setOnClickListener(this::onClick);
        btnWordsInDay.setOnClickListener(this::onClick);
        btnStarApp.setOnClickListener(this::onClick);
        btnChooseCategory.setOnClickListener(this::onClick);
        btnChooseLevel.setOnClickListener(this::onClick);
        btnAllWords.setOnClickListener(this::onClick);
        btnRemind.setOnClickListener(this::onClick);

        cc = (CircularChart) v.findViewById(R.id.cc);
        // paymentPurchaseDialog checks isInitialized before querying subscriptions, so a tap
        // before billing is ready goes straight to the billing screen.
        bp = new BillingProcessor(this.getContext(), null, this);
        bp.initialize();

        // Drawn once per view creation, so the ring shows the database as it was when the view was
        // built.
        fillcc();

        return v;
    }

    /**
     * Overall accuracy ring: rightRatio = right / (right + wrong) across all learn items. For
     * example, 30 right and 10 wrong give total = 40 and rightRatio = 0.75, which is drawn as 75.
     * With no items, or no answers yet, total stays 0 and rightRatio stays 0.
     */
    private void fillcc() {
        Database db = new Database(getContext());
        db.open();
        ArrayList<LearnModel> items = db.getLearnShort("");
        db.close();

        // right sums correct answers, while total first sums only wrong answers and becomes the
        // full count after the loop.
        double right = 0, total = 0, rightRatio = 0;

        for (LearnModel item : items) {
            right += item.right;
            total += item.wrong;
        }

        // Only after this line does total hold all answers, so it has to run after the loop. The
        // total > 0 guard below avoids 0/0.
        total += right;

        if (total > 0) {
            rightRatio = (right / total);
        }

        // The percentage is truncated, not rounded, so 0.756 draws as 75. The item count is passed
        // with it, and the remaining arguments are constants passed through unchanged.
        cc.setProgress((int) (rightRatio * 100), items.size(), 2, false, false, 8, 16, 8);
    }

    @Override
    public void onClick(View view) {
        // A reminder session starts only when the shared state says today's work is done. The
        // flags are recorded through RemidConfig.set before the learning screen starts; otherwise
        // an info dialog is shown instead.
        if (view.getId() == R.id.btnRemind) {
            if (Config.STATE == UserState.NoMoreForToday) {
                RemidConfig.Remind = true;
                RemidConfig.RemindState = 1;
                RemidConfig.set(getContext());

                startActivity(new Intent(getContext(), StartLearningActivity.class));
            } else {
                OneItemDialog cinfo = new OneItemDialog(getContext());
                cinfo.show(R.string.sIncompleteMission_remind_ar, false);
            }
        }
        // The G5 mode reaches the learning screen through static Config fields, not intent extras,
        // so they must be set before startActivity.
        if (view.getId() == R.id.btnG5) {
            Config.G5 = true;
            Config.G5State = 1;
            startActivity(new Intent(getContext(), StartLearningActivity.class));
        }
        if (view.getId() == R.id.btnWordsInDay) {
            DialogChooseWordsInDay cinfo = new DialogChooseWordsInDay(getContext());
            cinfo.show();
        }
        // Tries the store app's market URI first; if no app handles it, the
        // ActivityNotFoundException branch opens the web page for the same package.
        if (view.getId() == R.id.btnStarApp) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=co.hyber.brilliant")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=co.hyber.brilliant")));
            }
        }
        // The source extra tells the picker it came from settings, so it skips its first-run state
        // changes and onward navigation.
        if (view.getId() == R.id.btnChooseCategories) {
            Intent i = new Intent(getContext(), ChooseTopicActivity.class);
            i.putExtra("source", "SettingFragment");
            startActivity(i);
        }
        if (view.getId() == R.id.btnChooseLevel) {
            Intent i = new Intent(getContext(), ChooseLevelActivity.class);
            i.putExtra("source", "SettingFragment");
            startActivity(i);
        }
        if (view.getId() == R.id.btnAllWords) {
            startActivity(new Intent(getContext(), WordsListActivity.class));
        }
        if (view.getId() == R.id.nav_buy) {
            paymentPurchaseDialog();
        }
        if (view.getId() == R.id.btnEmail) {
            openEmailIntent();
        }
    }

    /**
     * Maps Config.LEVEL 1 to 5 to a fixed Arabic label; any other value leaves the label
     * unchanged.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Config.LEVEL == 1) {
            tvLevel.setText("مبتدئ");
        } else if (Config.LEVEL == 2) {
            tvLevel.setText("أساسي");
        } else if (Config.LEVEL == 3) {
            tvLevel.setText("متوسط");
        } else if (Config.LEVEL == 4) {
            tvLevel.setText("فوق المتوسط");
        } else if (Config.LEVEL == 5) {
            tvLevel.setText("متقدم");
        }
    }

    /**
     * An already subscribed user gets a confirmation dialog whose OK still opens the billing
     * screen, and cancel does nothing. If billing is not initialized yet or no subscription is
     * found, the billing screen opens directly.
     */
    void paymentPurchaseDialog() {
        if (bp.isInitialized() && checkRestore()) {
            TwoItemDialog dialog = new TwoItemDialog(getContext());
            dialog.listener = new TwoItemDialog.DialogListener() {
                @Override
                public void okOk() {
                    startActivity(new Intent(getContext(), Billin2Activity.class));
                }

                @Override
                public void onCancel() {
                }
            };
            dialog.show("أنت مشترك في التطبيق بالفعل", false);
        } else {
            startActivity(new Intent(getContext(), Billin2Activity.class));
        }
    }

    /**
     * Returns true when any sku reports an active subscription; the loop checks every entry even
     * after a match.
     */
    private boolean checkRestore() {
        boolean flag = false;
        for (int i = 0; i < skus.length; i++) {
            if (bp.isSubscribed(skus[i])) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the subject is preset.
     */
    private void openEmailIntent()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "info@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact About Bright Android App");

        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Required by IBillingHandler; this fragment takes no action on these events.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }
}
