/*
 * Feeds a RecyclerView with one looping video header followed by word cards, so adapter position p
 * shows list entry p − 1. getItemViewType marks position 0 as TYPE_GIF, which decides both the
 * holder created and the branch taken in onBindViewHolder. Each word card shows the spelling, a
 * star icon and a progress bar taken from the model. Its holder handles three buttons: toggling
 * the star and writing it back through Database.updateWords, sharing the word as plain text, and
 * reading the word aloud with its own TextToSpeech engine.
 */
package co.midatix.brilliant.Views.Words;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.VideoView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.CustomView.CustomLinearProgressBar;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import java.util.ArrayList;
import java.util.Locale;

public class StarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<WordModel> list;
    public LayoutInflater inflater;

    public StarListAdapter(Context context, ArrayList<WordModel> data) {
        this.context = context;
        this.list = data;
        inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // TYPE_GIF comes only from position 0, so there is exactly one header card.
        if(viewType==TYPE_GIF){
            view = inflater.inflate(R.layout.card_gif, viewGroup, false);
            return new GifHolder(view);
        }else {
            view = inflater.inflate(R.layout.card_word, viewGroup, false);
            return new ViewHOlder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if(i==0){
            // An android.resource URI lets VideoView play the raw resource bundled with the app.
            String path = "android.resource://" + context.getPackageName() + "/" + R.raw.widget_clip;

            GifHolder holder = (GifHolder) viewHolder;
            holder.videoView.setVideoURI(Uri.parse(path));
            holder.videoView.start();
            // The MediaPlayer is only reachable once the video is prepared, so looping is turned
            // on in this callback.
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
        }else {

            ViewHOlder holder = (ViewHOlder) viewHolder;
            // Skips the header: adapter position 3 binds list index 2.
            WordModel model = list.get(i - 1);
            if (model.star == 1) {
                holder.imgStar.setImageResource(R.mipmap.ic_star_yellow);
            } else {
                holder.imgStar.setImageResource(R.mipmap.ic_start);
            }
            // lernWr is used as already set on the model by whoever built the list; each unit is
            // 25 points, so a value of 2 shows 50.
            holder.lpb.setProgress((model.lernWr * 25), false);
            holder.tvWord.setText(model.spelling);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header; an empty list still shows the video.
        return list.size()+1;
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

            // Each card holder starts its own engine. Initialisation is asynchronous, so the
            // language and rate are set here once it reports back.
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.US);
                        // The rate grows with Config.LEVEL: level 3 gives 0.5 + 0.3 = 0.8.
                        tts.setSpeechRate((float) (0.5 + Config.LEVEL * .1));
                        // Missing or unsupported US English only produces a log line and a toast;
                        // the engine is kept.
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

                // The −1 offset maps back past the header. A star value of 0 becomes 1, and any
                // other value becomes 0.
                if (list.get(getAdapterPosition() - 1).star == 0) {
                    list.get(getAdapterPosition() - 1).star = 1;
                    imgStar.setImageResource(R.mipmap.ic_star_yellow);
                } else {
                    list.get(getAdapterPosition() - 1).star = 0;
                    imgStar.setImageResource(R.mipmap.ic_start);
                }
                // The changed model is written straight away, opening and closing a connection for
                // this one update.
                Database db = new Database(context);
                db.open();
                db.updateWords(list.get(getAdapterPosition() - 1));
                db.close();

            } else if (v.getId() == R.id.btnShare) {

                Intent sendIntent = new Intent();
                // The shared text combines the spelling, the translation and a store link; the
                // chooser lets the user pick the target app.
                String shareText = "word: " + list.get(getAdapterPosition() - 1).spelling
                        + "\n meaning: " + list.get(getAdapterPosition() - 1).translation
                        + "\nhttps://play.google.com/store/apps/details?id=co.hyber.brilliant";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sendIntent, "share word"));
            } else if (v.getId() == R.id.btnSpeack) {
                // Speaks the text shown on the card; QUEUE_FLUSH cuts off any speech already
                // playing.
                tts.speak(tvWord.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int TYPE_GIF = 0,TYPE_WORD=1;
    @Override
    public int getItemViewType(int position) {
        if(position==0) return TYPE_GIF;
        else return TYPE_WORD;
    }
    public class GifHolder extends RecyclerView.ViewHolder {
        VideoView videoView;


        public GifHolder(@NonNull View itemView) {
            super(itemView);
            videoView=itemView.findViewById(R.id.videoView);

        }
    }
}
