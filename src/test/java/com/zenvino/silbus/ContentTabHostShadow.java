package com.zenvino.silbus;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own TabActivity shadow hands out a TabHost of its own, apart from the content.
 * This one keeps TabActivity.getTabHost, the content's TabHost (here TabHostSubclass), as on a
 * phone.
 */
@Implements(TabActivity.class)
public class ContentTabHostShadow extends ShadowTabActivity {
  @RealObject private TabActivity realActivity;

  @Implementation
  @Override
  protected TabHost getTabHost() {
    return reflector(TabActivityReflector.class, realActivity).getTabHost();
  }

  @ForType(TabActivity.class)
  interface TabActivityReflector {
    @Direct
    TabHost getTabHost();
  }
}
