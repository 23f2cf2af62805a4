/*
 * Binds the activity_splash layout to an animation view and a splash image view, with no variables
 * or listeners. Callers get an unattached instance from the static inflate methods and then use
 * the two view fields directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.pelrebex.botbuddy.ai.chat.bot.R;

public abstract class SplashBinding extends ViewDataBinding {

    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final AppCompatImageView ivSplash;

    protected SplashBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,
            LottieAnimationView animationView,
            AppCompatImageView ivSplash
    ) {
        super(bindingComponent, root, localFieldCount);
        this.animationView = animationView;
        this.ivSplash = ivSplash;
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses DataBindingUtil's default component, which may be null.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SplashBinding inflate(@NonNull LayoutInflater inflater,
                                        @Nullable Object component
    ) {
        // A null parent with attach set to false leaves the root detached until the caller places
        // it.
        return inflateInternal(inflater, R.layout.activity_splash, null, false, component);
    }
}
