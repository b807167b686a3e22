/*
 * Maps an integer stored under "selecteffect" to a pager TransitionEffect, and lets the user
 * change it through a single-choice MaterialDialog. The dialog preselects the stored index, saves
 * the chosen list position back under the same key and then notifies the registered
 * EffectListener. The listener can then call getTransitionEffect to pick up the new value. The
 * item order in R.array.imageside_effects must match the switch in getTransitionEffect.
 */
package alrera.photogallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import alrera.photogallery.viewPagerEffect.TransitionEffect;

public class SelectEffect {
    Context mContext;
    EffectListener effectListener;

    public SelectEffect(Context context) {
        mContext = context;
    }


    /**
     * Only one listener is kept: a later call replaces the earlier one, and null turns
     * notification off.
     */
    public void onEffectChangeListener(EffectListener listener) {
        effectListener = listener;
    }


    /**
     * An unset preference (-1) or any index above 4 falls to Fade; for example, a stored 3 gives
     * Cube and a stored 0 gives SlowBackground.
     */
    public TransitionEffect getTransitionEffect() {
        TransitionEffect effects;
        int pos = (Integer) PreferencesUtils.getValueFromPreference(mContext, Integer.class, "selecteffect", -1);
        switch (pos) {
            case 0:
                effects = TransitionEffect.SlowBackground;
                break;
            case 1:
                effects = TransitionEffect.Zoom;
                break;
            case 2:
                effects = TransitionEffect.ZoomStack;
                break;
            case 3:
                effects = TransitionEffect.Cube;
                break;
            case 4:
                effects = TransitionEffect.Depth;
                break;
            default:
                effects = TransitionEffect.Fade;
        }
        return effects;
    }

    /**
     * Returns -1 when nothing has been saved yet, and the dialog receives this as its initially
     * selected index.
     */
    private int getSelectedEffect() {
        return (Integer) PreferencesUtils.getValueFromPreference(mContext, Integer.class, "selecteffect", -1);
    }

    public void showDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(mContext);
        dialogBuilder.title(R.string.effectdialogtitle)
                .items(R.array.imageside_effects)
                .itemsCallbackSingleChoice(getSelectedEffect(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which is the zero-based position in the item list. Returning true lets
                        // the dialog accept the selection.
                        PreferencesUtils.saveToPreference(mContext, "selecteffect", which);
                        if (effectListener != null) {
                            effectListener.onEffectSelect();
                        }
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .show();
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });
    }

    public interface EffectListener {
        public void onEffectSelect();
    }
}
