/*
 * Shows a full-width dialog that plays a looping video clip from the app's raw resources above an
 * OK row. show sets up the window, starts the VideoView, registers a prepared listener that turns
 * on looping, and then displays the dialog. Tapping OK calls the optional listener's onOkCliced
 * and cancels the dialog.
 */
package co.midatix.brilliant.Views.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import co.midatix.brilliant.R;

public class WidgetDialog implements View.OnClickListener{


    Dialog di;
    Context context;

    private LinearLayout btnOk;


    public WidgetDialogListener listener=null;

    public WidgetDialog(Context context) {
        this.context = context;
        Log.d("heyhey","i am in widgetDialog");
    }
    public void show() {

        di = new Dialog(context, R.style.Dialog);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.dialog_wid);

        di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btnOk = (LinearLayout)di.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this::onClick);

        // raw video resource shipped with the app
        String path = "android.resource://" + context.getPackageName() + "/" + R.raw.widget_clip;
        VideoView videoView =(VideoView)di.findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
        videoView.setZOrderOnTop(true);//IMPORTANT => Without this videoView is behind everything
        // Looping is set in onPrepared because the MediaPlayer is only handed over once
        // preparation finishes. Without it, the clip plays once and stops.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        // Outside taps do not close the dialog. The back key still does, without calling the
        // listener.
        di.setCanceledOnTouchOutside(false);
        di.setCancelable(true);
        di.show();



    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnOk){
            if(listener!=null){
                listener.onOkCliced();
            }
            di.cancel();
        }
    }

    public interface WidgetDialogListener{
        void onOkCliced();
    }
}
