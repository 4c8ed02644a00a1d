/*
 * Lets the user build today's list of new words one candidate at a time. onStart loads the
 * candidates from the database: words of the current level in selected and enabled topics that are
 * neither skipped nor disabled. changeData shows the word at selectedIndexCounter. Add stores a
 * learn record for today and disables the word, while skip just moves on. Both buttons advance the
 * index and drive the progress bar. The fragment reads and writes shared static state in Config:
 * LEVEL, TODAY_ID, TODAY_DATE, WORDS_IN_DAY, STATE and freeSituation. When today's count of
 * unanswered learn records reaches WORDS_IN_DAY, STATE moves to Begin4FirstWords and the host is
 * told through NewWordsInterface. Otherwise, depending on STATE, the main panel is swapped for an
 * info panel whose button sends the host to another tab.
 */
package co.midatix.brilliant.Views.Main.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.midatix.brilliant.Conf.ArabicNumers;
import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.CustomView.CustomLinearProgressBar;
import co.midatix.brilliant.Models.LearnModel;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.Views.Dialog.DialogNativeAds;
import co.midatix.brilliant.sqlite.Database;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Locale;

public class NewWordFragment extends Fragment implements View.OnClickListener {

    /**
     * Callbacks to the host. activeTab is called with tab index 0 or 4 from the info panels.
     * onWordsChoseFinished fires once enough words are chosen for today.
     */
    public interface  NewWordsInterface{
        void activeTab(int index);
        void onWordsChoseFinished();
    }

    Database db;
    HSp sp;
    private String mParam1;
    private String mParam2;
    TextToSpeech tts;
    View rootView;
    LinearLayout llyWord;
    LinearLayout btnDontAdd;
    LinearLayout btnAdd;
    CustomLinearProgressBar lpb;
    TextView tvChoosedWordsProgress;
    ImageView btnSpeack;
    /**
     * Position in words of the candidate shown now. It is reset to 0 on each onStart.
     */
    int selectedIndexCounter = 0;
    CustomLinearProgressBar wp;
    ArrayList<WordModel> words;
    LinearLayout contMain;
    LinearLayout contNoMore;
    Button btnOk;
    TextView tvWord;
    public NewWordsInterface listener = null;
    LinearLayout btnShare;
    LinearLayout btnStar;
    ImageView  imgStar;
    TextView tvInfo;

    /**
     * clickCounter counts add and skip taps. addsCounter counts ads requested. Both live only as
     * long as this fragment instance.
     */
    int clickCounter = 0, addsCounter = 0;

    public NewWordFragment() {
        // Required empty public constructor
    }

    public static NewWordFragment newInstance(String param1, String param2) {
        NewWordFragment fragment = new NewWordFragment();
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
        rootView = inflater.inflate(R.layout.fragment_new_word, container, false);

        db = new Database(getContext());
        sp = new HSp(getContext());
        llyWord = (LinearLayout)rootView.findViewById(R.id.llyWord);
        btnAdd = (LinearLayout)rootView.findViewById(R.id.btnAdd);
        btnDontAdd = (LinearLayout)rootView.findViewById(R.id.btnDontAdd);
        btnShare = (LinearLayout)rootView.findViewById(R.id.btnShare);
        // The method reference and this both call the same onClick, which branches on the view id.
        btnShare.setOnClickListener(this::onClick);
        btnStar = (LinearLayout)rootView.findViewById(R.id.btnStar);
        btnStar.setOnClickListener(this::onClick);
        btnDontAdd.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        tvWord = (TextView)rootView.findViewById(R.id.tvWord);
        btnSpeack = (ImageView)rootView.findViewById(R.id.btnSpeack);

        btnSpeack.setOnClickListener(this::onClick);
        lpb = (CustomLinearProgressBar) rootView.findViewById(R.id.clbf);
        tvChoosedWordsProgress = (TextView) rootView.findViewById(R.id.tvChoosedWordsProgress);
        tvInfo = (TextView) rootView.findViewById(R.id.tvInfo);

        contMain = (LinearLayout) rootView.findViewById(R.id.contMain);
        contNoMore = (LinearLayout) rootView.findViewById(R.id.contNoMore);
        btnOk = (Button) rootView.findViewById(R.id.btnOk);

        wp = (CustomLinearProgressBar)rootView.findViewById(R.id.lpb);
        imgStar  = (ImageView)rootView.findViewById(R.id.ic_star);

        tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
                    // The speech rate rises with the level. For example, LEVEL 3 gives 0.5 + 0.3 =
                    // 0.8.
                    tts.setSpeechRate((float) (0.5 + Config.LEVEL * 0.1));
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                        Toast.makeText(getContext(),"آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("error", "Initilization Failed!");
                    Toast.makeText(getContext(),"آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                }
            }
        });

        db.open();
        // Unanswered learn records (right+wrong = 0) for today are the words already chosen today.
        ArrayList<LearnModel>list=db.getLearn(" where (right+wrong) = 0 and day = "+ Config.TODAY_ID);
        db.close();
        // Shows the daily target and the chosen count, both passed through ArabicNumers.rep.
        tvChoosedWordsProgress.setText(ArabicNumers.rep("" + Config.WORDS_IN_DAY) + " / " + ArabicNumers.rep("" + list.size()));
        // Percent of the target already chosen. For example, 3 of 10 gives 30.
        lpb.setProgress((float) list.size() / Config.WORDS_IN_DAY * 100, true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The speech engine made with the view goes with it; the next view makes its own.
        tts.shutdown();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        db.open();
        // addOneWord disables each picked word, so picked words drop out of this list on the next
        // start, and the list is shown again from its first word.
        selectedIndexCounter = 0;
        // Candidates are words of the current level whose topic is both selected and enabled, and
        // which are neither skipped nor disabled.
        words = db.getWords(" where topic in (select id from topic where selected =1 and enabled =1) and level = " + Config.LEVEL + " and skipped = 0 and enabled = 1");
        ArrayList<LearnModel>list=db.getLearn(" where (right+wrong) = 0 and day = "+Config.TODAY_ID);
        db.close();

        // With no candidates the info panel replaces the picker. If there are fewer candidates
        // than the target, the shared target shrinks to match. For example, 6 candidates and a
        // target of 10 set WORDS_IN_DAY to 6.
        if(words.size() == 0){
            noWordsWithThisCats();
        }else if(words.size() < Config.WORDS_IN_DAY){
            Config.WORDS_IN_DAY = words.size();
            changeData(selectedIndexCounter);
        }else {
            changeData(selectedIndexCounter);
        }

        // This uses >=, unlike the exact check in addOneWord. It also catches a target that was
        // just lowered to or below the count already chosen. It acts only while STATE is still
        // SelectingWords.
        if (list.size() >= Config.WORDS_IN_DAY && Config.STATE == UserState.SelectingWords){
            Config.SET_STATE(UserState.Begin4FirstWords, getContext());
            if(listener != null)listener.onWordsChoseFinished();

            missionToComplete();
            Log.d("heyhey", "NewWordFragment->onStart()->list.size() >= Config.WORDS_IN_DAY");
        }

        if (Config.STATE == UserState.NoMoreForToday)
            noWordsForToday();

        // States whose ordinal is 4 through 7 get the mission panel. This can also follow the
        // branch above, because Begin4FirstWords may fall in that range.
        if (Config.STATE.ordinal() >= 4 && Config.STATE.ordinal() <= 7){
            missionToComplete();
        }


    }

    /**
     * Stores the word as chosen for today with zero right and wrong answers. The word is disabled
     * so it drops out of the candidate query on the next start. The progress is then counted
     * again.
     */
    public void addOneWord(int id){

        LearnModel model = new LearnModel();
        model.word = id;
        model.right = 0;
        model.wrong = 0;
        model.lastStatus = 0;
        model.lastDate = Config.TODAY_DATE;
        model.day = Config.TODAY_ID;



        db.open();


        // Loads the word's full row so that updateWords can write it back with enabled cleared.
        WordModel wm = db.getWords(" where id = "+id).get(0);
        wm.enabled = false;
        db.updateWords(wm);



        model.id = (int) db.insertLearn(model);
        ArrayList<LearnModel>list=db.getLearn(" where (right+wrong) = 0 and day = "+Config.TODAY_ID);
        db.close();

        // Exact equality makes this fire on the add that reaches the target, not on later adds.
        if ( list.size() == Config.WORDS_IN_DAY){
            Config.SET_STATE(UserState.Begin4FirstWords, getContext());
            if(listener != null)listener.onWordsChoseFinished();
            Log.d("heyhey", "NewWordFragment->addOneWord()-> list.size() == Config.WORDS_IN_DAY");
        }

        lpb.setProgress((float) list.size() / Config.WORDS_IN_DAY * 100, true);
        tvChoosedWordsProgress.setText(ArabicNumers.rep("" + Config.WORDS_IN_DAY) + " / " + ArabicNumers.rep("" + list.size()));
    }

    /**
     * selectedIndexCounter grows by one on every pick or skip. Past the last candidate the tab goes on
     * as on its next start: it reads its candidates again and shows the first of them.
     */
    void changeData(int index){
        if(words != null && index >= words.size()){ onStart(); return; }
        // An empty or absent list leaves the views unchanged.
        if(words != null && words.size() > 0){
            tvWord.setText(words.get(index).spelling);
            // A star value of 1 shows the yellow icon. Any other value shows the plain one.
            if(words.get(index).star == 1)imgStar.setImageResource(R.mipmap.ic_star_yellow);
            else imgStar.setImageResource(R.mipmap.ic_start);
            wp.setProgress(words.get(index).lernWr,true);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnDontAdd){
            // The click counts toward ads before the state check, so taps made outside
            // SelectingWords still count too.
            clickCounter++; showAd();
            if(Config.STATE != UserState.SelectingWords){
                Log.d("heyhey", "btnDontAddClicked()-> Config.STATE != UserState.SelectingWords");
                return;
            }
            // Skipping does not write the word anywhere. It stays a candidate and comes back when
            // the list is loaded again.
            YoYo.with(Techniques.Bounce)
                    .duration(200)
                    .playOn(llyWord);
            selectedIndexCounter++;
            changeData(selectedIndexCounter);

        }else if(view.getId() == R.id.btnAdd){
            clickCounter++; showAd();
            // When freeSituation is -1 the add button does nothing beyond counting the click.
            if(Config.freeSituation != -1){
                Log.d("heyhey", "btnAddClicked()-> Config.freeSituation != -1");
                if(Config.STATE != UserState.SelectingWords){
                    Log.d("heyhey", "Config.STATE != UserState.SelectingWords");
                    return;
                }
                YoYo.with(Techniques.Bounce)
                        .duration(200)
                        .playOn(llyWord);
                // The word is added before the index moves, so the word on screen is the one
                // stored.
                addOneWord(words.get(selectedIndexCounter).id);
                selectedIndexCounter++;
                changeData(selectedIndexCounter);
            }
        }else if(view.getId() == R.id.btnStar){
            // Toggles the star flag between 0 and 1 on the in-memory word, then writes the whole
            // row back.
            if(words.get(selectedIndexCounter).star == 0){
                words.get(selectedIndexCounter).star = 1;
                imgStar.setImageResource(R.mipmap.ic_star_yellow);
            }else{
                words.get(selectedIndexCounter).star = 0;
                imgStar.setImageResource(R.mipmap.ic_start);
            }

            db.open();
            db.updateWords(words.get(selectedIndexCounter));
            db.close();
        }else if (view.getId() == R.id.btnShare){
            // Shares the current word's spelling and translation as plain text through the system
            // chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "word: "+words.get(selectedIndexCounter).spelling+"\n meaning: "+
                    words.get(selectedIndexCounter).translation +"\nhttps://play.google.com/store/apps/details?id=co.hyber.brilliant");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,"share word"));
        }else if(view.getId() == R.id.btnSpeack){
            // QUEUE_FLUSH drops any speech still queued, so repeated taps restart the word.
            tts.speak(words.get(selectedIndexCounter).spelling, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Each of these panels hides the picker, sets its message and button image, and sets where the
     * button sends the user.
     */
    public void noWordsForToday(){
        contNoMore.setVisibility(View.VISIBLE);
        contMain.setVisibility(View.GONE);
        tvInfo.setText(R.string.snoMoreForToday_ar);
        btnOk.setBackgroundResource(R.mipmap.ic_no_more_for_today);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)listener.activeTab(4);
            }
        });
    }

    public void missionToComplete(){
        contNoMore.setVisibility(View.VISIBLE);
        contMain.setVisibility(View.GONE);
        tvInfo.setText(R.string.sIncompleteMission_ar);
        btnOk.setBackgroundResource(R.mipmap.ic_incomplete_mission);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)listener.activeTab(0);
            }
        });
    }

    public void noWordsWithThisCats(){
        contNoMore.setVisibility(View.VISIBLE);
        contMain.setVisibility(View.GONE);
        tvInfo.setText(R.string.sNoWords_ar);
        btnOk.setBackgroundResource(R.mipmap.ic_not_enoght_words);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)listener.activeTab(4);
            }
        });
    }

    /**
     * Brings the picker back and takes the Ok button's click handler away.
     */
    public void normal(){
        contNoMore.setVisibility(View.GONE);
        contMain.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setBackgroundResource(R.mipmap.ic_round_tick);
        btnOk.setOnClickListener(null);
    }

    public void setListener(NewWordsInterface listener) {
        this.listener = listener;
    }

    // Shows a native ad on every third click, at most twice
    private void showAd(){
        // Ads appear only when freeSituation is 0. With that, clicks 3 and 6 request an ad, and
        // click 9 does not, because addsCounter has reached 2.
        if(Config.freeSituation == 0) {
            if (clickCounter%3 == 0 && addsCounter < 2) {
                refreshNativeAd();
                addsCounter++;
            }
        }
    }

    void refreshNativeAd(){
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // The dialog is built and shown from the load callback, which runs after the request
        // started below returns. Any exception while showing it is caught and dropped.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {
                    DialogNativeAds dialog = new DialogNativeAds(getContext());
                    dialog.show(unifiedNativeAd);
                }catch (Exception e){

                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failed load is ignored, so no dialog appears.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {}
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
