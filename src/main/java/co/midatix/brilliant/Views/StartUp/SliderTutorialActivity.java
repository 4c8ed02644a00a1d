/*
 * Shows a fixed seven-page tutorial in a ViewPager, where each page is an image with an optional
 * caption, above a row of indicator dots and Prev/Next text buttons. The buttons and swipes move
 * the same pager. Its page-change listener redraws the dots through emptyFull and sets the Next
 * label, so both paths stay in step. ImagePagerAdapter builds each page from its position alone,
 * and the shared size field sets both the page count and the dot count. Pressing Next on the last
 * page opens StudyActivity and closes the tutorial.
 */
package co.midatix.brilliant.Views.StartUp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.R;
import co.midatix.brilliant.Views.Main.StudyActivity;

import com.appsee.Appsee;

public class SliderTutorialActivity extends AppCompatActivity {
    ViewPager vp;
    /**
     * Page and dot count. It must match the cases in ImagePagerAdapter.instantiateItem, which
     * handles positions 0 to 6; any higher position falls through the switch with nothing
     * assigned.
     */
    int size = 7;
    LinearLayout cont;
    TextView tvNext, tvPrev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The test is strictly greater than Lollipop, so API 21 itself keeps the theme's status
        // bar color.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorTut));
        } if(Config.recordOrNot) Appsee.start();

        setContentView(R.layout.activity_slider_tutorial);
        cont = findViewById(R.id.cont);
        vp = findViewById(R.id.vp);
        tvPrev = findViewById(R.id.tvPrev);
        tvNext = findViewById(R.id.tvNext);

        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back always leaves the last page, so the Next label returns to its regular
                // text; on page 0 the pager does not move.
                tvNext.setText("\u0627\u0644\u062a\u0627\u0644\u06cc");
                int i = vp.getCurrentItem();
                if (i > 0) {
                    vp.setCurrentItem(--i);
                }

            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = vp.getCurrentItem();
                // Advances while not on the last page. With size 7, Next on page 5 moves to page 6
                // and sets the final label, and Next on page 6 takes the else branch.
                if (i < (size - 1)) {
                    vp.setCurrentItem(++i);
                    if (i == (size - 1))
                        tvNext.setText("ابدأ");

                } else {
                    // finish() removes the tutorial from the back stack, so Back from
                    // StudyActivity does not return to it.
                    Intent intent = new Intent(SliderTutorialActivity.this, StudyActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        vp.setAdapter(new ImagePagerAdapter());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the dots and the Next label in step with swipes as well as button presses.
                emptyFull(i, size);
                tvNext.setText(i == (size - 1) ? "ابدأ" : "\u0627\u0644\u062a\u0627\u0644\u06cc");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Draws the dots for the starting page, which no selection event has reported yet.
        emptyFull(0, size);
        vp.setCurrentItem(0);

    }

    // Rebuilds the page indicator dots, highlighting the one at pos
    private void emptyFull(int pos, int size) {
        // Dot size and spacing are converted from dp so they scale with screen density: 14dp dots
        // with 3dp on each side.
        int dotSize = (int) Config.convertDpToPixel(14, SliderTutorialActivity.this);
        int dotMargin = (int) Config.convertDpToPixel(3, SliderTutorialActivity.this);
        // Every call discards and recreates all dots, so only the dot at pos ends up filled.
        cont.removeAllViews();
        for (int i = 0; i < size; i++) {
            LinearLayout child = new LinearLayout(SliderTutorialActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.leftMargin = dotMargin;
            lp.rightMargin = dotMargin;
            child.setLayoutParams(lp);
            if (i == pos) {
                child.setBackground(getDrawable(R.drawable.slider_full));
            } else {
                child.setBackground(getDrawable(R.drawable.slider_empty));
            }
            cont.addView(child);
        }

    }

    /**
     * Builds pages on demand from their position; each page's root view doubles as the key object
     * the pager tracks.
     */
    class ImagePagerAdapter extends PagerAdapter {

        LayoutInflater inflater;

        ImagePagerAdapter() {
            inflater = LayoutInflater.from(SliderTutorialActivity.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and added explicitly below, so the same view can be
            // returned as the page key.
            View imageLayout = inflater.inflate(R.layout.photo_view, container, false);
            ImageView imageView = imageLayout.findViewById(R.id.photo);
            TextView tv = imageLayout.findViewById(R.id.tvDes);
            LinearLayout lldes = imageLayout.findViewById(R.id.des);
            switch (position) {
                case 0:
                    imageView.setImageResource(R.mipmap.t1);
                    lldes.setVisibility(View.VISIBLE);
                    tv.setText(R.string.tut1);
                    break;
                case 1:
                    imageView.setImageResource(R.mipmap.t2);
                    // The second page has no caption, so its description panel is hidden and the
                    // text is left unset.
                    lldes.setVisibility(View.GONE);
                    break;
                case 2:
                    imageView.setImageResource(R.mipmap.t3);
                    lldes.setVisibility(View.VISIBLE);
                    tv.setText(R.string.tut3);
                    break;
                case 3:
                    imageView.setImageResource(R.mipmap.t4);
                    lldes.setVisibility(View.VISIBLE);
                    tv.setText(R.string.tut4);
                    break;
                case 4:
                    imageView.setImageResource(R.mipmap.t5);
                    lldes.setVisibility(View.VISIBLE);
                    tv.setText(R.string.tut5);
                    break;
                case 5:
                    imageView.setImageResource(R.mipmap.t6);
                    lldes.setVisibility(View.VISIBLE);
                    tv.setText(R.string.tut6);
                    break;
                case 6:
                    imageView.setImageResource(R.mipmap.t7);
                    lldes.setVisibility(View.VISIBLE);
                    tv.setText(R.string.tut7);
                    break;


            }


            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the inflated view itself
            // as the key.
            return view == object;
        }
    }
}
