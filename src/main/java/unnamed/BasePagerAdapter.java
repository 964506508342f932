package unnamed;

import androidx.viewpager.widget.PagerAdapter;

/** Base of the app's ViewPager adapters. */
public abstract class BasePagerAdapter extends PagerAdapter {
}
