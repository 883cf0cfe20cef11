package com.mivaria.operate.impl.support.app;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The game tools' dialogs: a title and two buttons on the SDK's dialog base; the subclass binds its
 * views in {@link #onViewCreated()}.
 */
public abstract class AbsDialog extends com.mivaria.operate.support.app.AbsDialog {

    public AbsDialog(Activity activity, Builder builder) {
        super(activity, builder);
    }

    @Override
    public final void setupViews() {
        onViewCreated();
    }

    protected abstract void onViewCreated();

    public Builder params() {
        return (Builder) builder;
    }

    public static class Builder extends com.mivaria.operate.support.app.AbsDialog.Builder {
        public String title;
        public int negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public int positiveText;
        public DialogInterface.OnClickListener positiveListener;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder negativeButton(int textRes, DialogInterface.OnClickListener listener) {
            this.negativeText = textRes;
            this.negativeListener = listener;
            return this;
        }

        public Builder positiveButton(int textRes, DialogInterface.OnClickListener listener) {
            this.positiveText = textRes;
            this.positiveListener = listener;
            return this;
        }
    }
}
