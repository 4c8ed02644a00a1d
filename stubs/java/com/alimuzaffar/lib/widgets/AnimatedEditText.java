// Stand-in for AnimatedEditText from alimuzaffar's widget library (not served by any registry):
// a small EditText whose POP_IN type scales the box up from half size when a character is added.
package com.alimuzaffar.lib.widgets;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;

public class AnimatedEditText extends EditText {

    public enum AnimationType { POP_IN }

    private static final long POP_IN_MILLIS = 150;

    // Left without an initializer: TextView's constructor may call onTextChanged before this
    // class's fields are set, and then it is simply null.
    private AnimationType animationType;

    public AnimatedEditText(Context context) {
        super(context);
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (animationType == AnimationType.POP_IN && lengthAfter > lengthBefore) {
            ScaleAnimation popIn = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            popIn.setDuration(POP_IN_MILLIS);
            startAnimation(popIn);
        }
    }
}
