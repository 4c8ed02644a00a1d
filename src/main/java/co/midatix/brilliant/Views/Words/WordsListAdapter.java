/*
 * Feeds a RecyclerView with word cards, one per list entry with no header, and computes each
 * word's progress before display. The constructor opens a single Database connection, fills every
 * model's lernWr from the learn table and closes it, so the list is already prepared when binding
 * starts. onBindViewHolder reads the star flag, lernWr and spelling from the model. Each holder
 * handles starring, sharing and speaking the word, and writes star changes back through
 * Database.updateWords.
 */
package co.midatix.brilliant.Views.Words;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.CustomView.CustomLinearProgressBar;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import java.util.ArrayList;
import java.util.Locale;

public class WordsListAdapter extends RecyclerView.Adapter<WordsListAdapter.ViewHOlder> {

    public Context context;
    public ArrayList<WordModel> list;
    public LayoutInflater inflater;
    /**
     * Used only by the constructor; the click handler opens its own local connection under the
     * same name.
     */
    Database db;

    public WordsListAdapter(Context context, ArrayList<WordModel> data) {
        this.context = context;

        this.list = data;
         inflater = LayoutInflater.from(context);
        db=new Database(context);
        db.open();

        for (WordModel w:list) {
            // Stores what Database.counter returns for this word's wPass query, which
            // onBindViewHolder later scales by 25 for the progress bar.
            w.lernWr=db.counter("select wPass from learn where word = "+w.id);
        }
        db.close();
        }



    @NonNull
    @Override
    public ViewHOlder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.card_word, viewGroup, false);
        return new ViewHOlder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHOlder holder, int i) {
        WordModel model = list.get(i);
        if (model.star == 1) {
            holder.imgStar.setImageResource(R.mipmap.ic_star_yellow);
        } else {
            holder.imgStar.setImageResource(R.mipmap.ic_start);
        }
        // Each lernWr unit is 25 points, so a value of 3 shows 75.
        holder.lpb.setProgress((model.lernWr * 25), false);
        holder.tvWord.setText(model.spelling);
    }

    @Override
    public int getItemCount() {
        // Adapter positions map one to one onto list indexes, unlike StarListAdapter's header
        // offset.
        return list.size();
    }

    public class ViewHOlder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvWord;
        public CustomLinearProgressBar lpb;
        public LinearLayout btnStar, btnShare;
        public ImageView btnSpeack;
        public ImageView imgStar;
        TextToSpeech tts;

        public ViewHOlder(@NonNull View itemView) {
            super(itemView);
            tvWord = (TextView) itemView.findViewById(R.id.tvWord);
            lpb = (CustomLinearProgressBar) itemView.findViewById(R.id.lpb);
            btnSpeack = (ImageView) itemView.findViewById(R.id.btnSpeack);
            btnStar = (LinearLayout) itemView.findViewById(R.id.btnStar);
            imgStar = (ImageView) itemView.findViewById(R.id.ic_star);
            btnShare = (LinearLayout) itemView.findViewById(R.id.btnShare);


            btnShare.setOnClickListener(this::onClick);
            btnStar.setOnClickListener(this::onClick);
            btnSpeack.setOnClickListener(this::onClick);

            // Each holder starts its own engine; the language and rate are set here once its
            // asynchronous initialisation reports back.
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.US);
                        // The rate grows with Config.LEVEL: level 2 gives 0.5 + 0.2 = 0.7.
                        tts.setSpeechRate((float) (0.5 + Config.LEVEL * .1));
                        // A missing or unsupported language only logs and shows a toast; the
                        // engine stays in place.
                        if (result == TextToSpeech.LANG_MISSING_DATA ||
                                result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("error", "This Language is not supported");
                            Toast.makeText(context, "آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e("error", "Initilization Failed!");
                        Toast.makeText(context, "آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnStar) {

                // A star value of 0 becomes 1 and any other value becomes 0, and the icon is
                // switched to match.
                if (list.get(getAdapterPosition()).star == 0) {
                    list.get(getAdapterPosition()).star = 1;
                    imgStar.setImageResource(R.mipmap.ic_star_yellow);
                } else {
                    list.get(getAdapterPosition()).star = 0;
                    imgStar.setImageResource(R.mipmap.ic_start);
                }
                // The updated model is persisted at once, with its own open and close.
                Database  db = new Database(context);
                db.open();
                db.updateWords(list.get(getAdapterPosition()));
                db.close();

            } else if (v.getId() == R.id.btnShare) {

                Intent sendIntent = new Intent();
                // Builds plain text from the spelling, the translation and a store link and hands
                // it to a chooser.
                String shareText = "word: " + list.get(getAdapterPosition()).spelling
                        + "\n meaning: " + list.get(getAdapterPosition()).translation
                        + "\nhttps://play.google.com/store/apps/details?id=co.hyber.brilliant";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sendIntent, "share word"));
            } else if (v.getId() == R.id.btnSpeack) {
                // Speaks the card's displayed text; QUEUE_FLUSH drops any speech still playing.
                tts.speak(tvWord.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
}
