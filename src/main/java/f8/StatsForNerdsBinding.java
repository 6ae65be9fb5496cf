// Generated-style view binding for res/layout/stats_for_nerds.xml, written by hand.
package f8;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import co.classplus.app.R;

/**
 * Holds a typed reference to the root of R.layout.stats_for_nerds and to twenty-one views inside
 * it, one Button and twenty TextViews; instances come only from bind, which both inflate overloads
 * end in.
 */
public final class StatsForNerdsBinding {
  /**
   * The view handed to bind, cast to LinearLayout; kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public view field is final and set once in the constructor, and none can be null,
   * because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final Button btnClose;

  @NonNull
  public final TextView tvBitrateA;

  @NonNull
  public final TextView tvBitrateAValue;

  @NonNull
  public final TextView tvBitrateV;

  @NonNull
  public final TextView tvBitrateVValue;

  @NonNull
  public final TextView tvDownLink;

  @NonNull
  public final TextView tvDownLinkValue;

  @NonNull
  public final TextView tvFPSValue;

  @NonNull
  public final TextView tvFps;

  @NonNull
  public final TextView tvHeight;

  @NonNull
  public final TextView tvHeightValue;

  @NonNull
  public final TextView tvJitterA;

  @NonNull
  public final TextView tvJitterAValue;

  @NonNull
  public final TextView tvJitterV;

  @NonNull
  public final TextView tvJitterVValue;

  @NonNull
  public final TextView tvPacketsLostA;

  @NonNull
  public final TextView tvPacketsLostAValue;

  @NonNull
  public final TextView tvPacketsLostV;

  @NonNull
  public final TextView tvPacketsLostVValue;

  @NonNull
  public final TextView tvWidth;

  @NonNull
  public final TextView tvWidthValue;

  /**
   * Private, so a binding exists only after bind has found all twenty-one views; the arguments
   * follow the field order.
   */
  private StatsForNerdsBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnClose,
      @NonNull TextView tvBitrateA,
      @NonNull TextView tvBitrateAValue,
      @NonNull TextView tvBitrateV,
      @NonNull TextView tvBitrateVValue,
      @NonNull TextView tvDownLink,
      @NonNull TextView tvDownLinkValue,
      @NonNull TextView tvFPSValue,
      @NonNull TextView tvFps,
      @NonNull TextView tvHeight,
      @NonNull TextView tvHeightValue,
      @NonNull TextView tvJitterA,
      @NonNull TextView tvJitterAValue,
      @NonNull TextView tvJitterV,
      @NonNull TextView tvJitterVValue,
      @NonNull TextView tvPacketsLostA,
      @NonNull TextView tvPacketsLostAValue,
      @NonNull TextView tvPacketsLostV,
      @NonNull TextView tvPacketsLostVValue,
      @NonNull TextView tvWidth,
      @NonNull TextView tvWidthValue) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.tvBitrateA = tvBitrateA;
    this.tvBitrateAValue = tvBitrateAValue;
    this.tvBitrateV = tvBitrateV;
    this.tvBitrateVValue = tvBitrateVValue;
    this.tvDownLink = tvDownLink;
    this.tvDownLinkValue = tvDownLinkValue;
    this.tvFPSValue = tvFPSValue;
    this.tvFps = tvFps;
    this.tvHeight = tvHeight;
    this.tvHeightValue = tvHeightValue;
    this.tvJitterA = tvJitterA;
    this.tvJitterAValue = tvJitterAValue;
    this.tvJitterV = tvJitterV;
    this.tvJitterVValue = tvJitterVValue;
    this.tvPacketsLostA = tvPacketsLostA;
    this.tvPacketsLostAValue = tvPacketsLostAValue;
    this.tvPacketsLostV = tvPacketsLostV;
    this.tvPacketsLostVValue = tvPacketsLostVValue;
    this.tvWidth = tvWidth;
    this.tvWidthValue = tvWidthValue;
  }

  /**
   * Returns the same view bind received, which is the freshly inflated layout root when the
   * binding came from inflate.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsForNerdsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params
    // generated from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsForNerdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below; with true, inflate would
    // return the parent instead of the new root, and bind would receive the parent as its root.
    View root = inflater.inflate(R.layout.stats_for_nerds, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsForNerdsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the first view that
    // was not found.
    int id;
    // Each null lookup breaks out of this labelled block, skipping the return and falling through
    // to the throw after it.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss: if both tvFps and tvWidth were
      // absent, the error would name only tvFps, because it is checked earlier.
      id = R.id.btnClose;
      Button btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tvBitrateA;
      TextView tvBitrateA = rootView.findViewById(id);
      if (tvBitrateA == null) {
        break missingId;
      }

      id = R.id.tvBitrateAValue;
      TextView tvBitrateAValue = rootView.findViewById(id);
      if (tvBitrateAValue == null) {
        break missingId;
      }

      id = R.id.tvBitrateV;
      TextView tvBitrateV = rootView.findViewById(id);
      if (tvBitrateV == null) {
        break missingId;
      }

      id = R.id.tvBitrateVValue;
      TextView tvBitrateVValue = rootView.findViewById(id);
      if (tvBitrateVValue == null) {
        break missingId;
      }

      id = R.id.tvDownLink;
      TextView tvDownLink = rootView.findViewById(id);
      if (tvDownLink == null) {
        break missingId;
      }

      id = R.id.tvDownLinkValue;
      TextView tvDownLinkValue = rootView.findViewById(id);
      if (tvDownLinkValue == null) {
        break missingId;
      }

      id = R.id.tvFPSValue;
      TextView tvFPSValue = rootView.findViewById(id);
      if (tvFPSValue == null) {
        break missingId;
      }

      id = R.id.tvFps;
      TextView tvFps = rootView.findViewById(id);
      if (tvFps == null) {
        break missingId;
      }

      id = R.id.tvHeight;
      TextView tvHeight = rootView.findViewById(id);
      if (tvHeight == null) {
        break missingId;
      }

      id = R.id.tvHeightValue;
      TextView tvHeightValue = rootView.findViewById(id);
      if (tvHeightValue == null) {
        break missingId;
      }

      id = R.id.tvJitterA;
      TextView tvJitterA = rootView.findViewById(id);
      if (tvJitterA == null) {
        break missingId;
      }

      id = R.id.tvJitterAValue;
      TextView tvJitterAValue = rootView.findViewById(id);
      if (tvJitterAValue == null) {
        break missingId;
      }

      id = R.id.tvJitterV;
      TextView tvJitterV = rootView.findViewById(id);
      if (tvJitterV == null) {
        break missingId;
      }

      id = R.id.tvJitterVValue;
      TextView tvJitterVValue = rootView.findViewById(id);
      if (tvJitterVValue == null) {
        break missingId;
      }

      id = R.id.tvPacketsLostA;
      TextView tvPacketsLostA = rootView.findViewById(id);
      if (tvPacketsLostA == null) {
        break missingId;
      }

      id = R.id.tvPacketsLostAValue;
      TextView tvPacketsLostAValue = rootView.findViewById(id);
      if (tvPacketsLostAValue == null) {
        break missingId;
      }

      id = R.id.tvPacketsLostV;
      TextView tvPacketsLostV = rootView.findViewById(id);
      if (tvPacketsLostV == null) {
        break missingId;
      }

      id = R.id.tvPacketsLostVValue;
      TextView tvPacketsLostVValue = rootView.findViewById(id);
      if (tvPacketsLostVValue == null) {
        break missingId;
      }

      id = R.id.tvWidth;
      TextView tvWidth = rootView.findViewById(id);
      if (tvWidth == null) {
        break missingId;
      }

      id = R.id.tvWidthValue;
      TextView tvWidthValue = rootView.findViewById(id);
      if (tvWidthValue == null) {
        break missingId;
      }

      // The root is cast only after every child lookup succeeded, so a root that is not a
      // LinearLayout throws ClassCastException here rather than the missing-view error.
      return new StatsForNerdsBinding((LinearLayout) rootView,
          btnClose, tvBitrateA, tvBitrateAValue, tvBitrateV, tvBitrateVValue, tvDownLink,
          tvDownLinkValue, tvFPSValue, tvFps, tvHeight, tvHeightValue, tvJitterA, tvJitterAValue,
          tvJitterV, tvJitterVValue, tvPacketsLostA, tvPacketsLostAValue, tvPacketsLostV,
          tvPacketsLostVValue, tvWidth, tvWidthValue);
    }
    // getResourceName turns the integer id into its full package:type/entry name, for example one
    // ending in id/tvFps, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown whenever any required view is missing, so bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
