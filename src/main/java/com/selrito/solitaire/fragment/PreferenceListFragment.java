package com.selrito.solitaire.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.j;
import android.support.v4.app.k;
import android.support.v4.view.ae;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.h;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrito.solitaire.R;

/**
 * Displays a list of {@link Preference}s using a {@link RecyclerView}.
 * <p/>
 * <p>To specify the list of preferences in your fragment, override the
 * {@link #onCreatePreferences(Bundle, String)} method to load a preferences XML file, saved in
 * {@code res/xml/}, with {@link #setPreferencesFromResource(int)}.
 */
public abstract class PreferenceListFragment
        extends k
        implements DialogPreference.a_2, h.a_2, h.b, h.c {

    /**
     * The only message this handler handles; scheduleBindPreferences never queues a second copy.
     */
    private static final int MSG_BIND_PREFERENCES = 1;

    private h preferenceManager;
    private RecyclerView recyclerView;
    /**
     * When true, the layout from the style attributes is ignored and layoutResId stays as given to
     * setLayoutResId. Set it before the view is created.
     */
    private boolean layoutOverridden;
    private int layoutResId = R.layout.preference_list_fragment;
    private final PreferenceDividerDecoration dividerDecoration = new PreferenceDividerDecoration();
    /**
     * Binding needs both a screen and the created flag. Whichever is set second triggers it:
     * d(Bundle) binds at once if a screen already exists, and setPreferenceScreen schedules a bind
     * only after created is set.
     */
    private boolean preferenceScreenSet;
    private boolean created;
    private Context themedContext;

    /**
     * Binding is deferred to a later loop iteration, so several setPreferenceScreen calls in a row
     * produce one bind.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND_PREFERENCES:
                    bindPreferences();
                    break;
            }
        }
    };

    /**
     * Reads the recyclerView field, which f() sets to null, so f() must also remove this runnable.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            // Lets the list take focus once it is available
            recyclerView.focusableViewAvailable(recyclerView);
        }
    };

    /**
     * Draws the divider above or below items according to their holder flags. Item offsets reserve
     * the same dividerHeight, so the divider does not overlap content.
     */
    private class PreferenceDividerDecoration extends RecyclerView.g {

        private Drawable divider;

        private int dividerHeight;

        @Override
        public void a(Canvas c, RecyclerView parent, RecyclerView.s state) {
            // With no drawable nothing is drawn, but the offsets from dividerHeight still apply.
            if (divider == null) {
                return;
            }
            final int childCount = parent.getChildCount();
            final int width = parent.getWidth();
            for (int childViewIndex = 0; childViewIndex < childCount; childViewIndex++) {
                final View view = parent.getChildAt(childViewIndex);
                if (hasTopDivider(view, parent)) {
                    // Spans from x=0 to the parent width and is dividerHeight tall, starting at
                    // the position ae.u gives for the child.
                    int top = (int) ae.u(view);
                    int bottom = top + dividerHeight;
                    divider.setBounds(0, top, width, bottom);
                    divider.draw(c);
                }

                if (hasBottomDivider(view, parent)) {
                    // Starts one child height below that position: a position of 200 and a height
                    // of 48 give top 248 and, with a 2px divider, bottom 250.
                    int top = (int) ae.u(view);
                    top += view.getHeight();
                    int bottom = top + dividerHeight;
                    divider.setBounds(0, top, width, bottom);
                    divider.draw(c);
                }
            }
        }

        @Override
        public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.s state) {
            if (hasTopDivider(view, parent)) {
                outRect.top = dividerHeight;
            }
            if (hasBottomDivider(view, parent)) {
                outRect.bottom = dividerHeight;
            }
        }

        private boolean hasTopDivider(View view, RecyclerView parent) {
            final RecyclerView.v holder = parent.b(view);
            // Only the holder whose g() returns 0 can get a top divider, and only if its own a()
            // allows it.
            return (holder.g() == 0) && ((android.support.v7.preference.j) holder)
                    .a();
        }

        private boolean hasBottomDivider(View view, RecyclerView parent) {
            final android.support.v7.preference.j holder =
                    (android.support.v7.preference.j) parent.b(view);
            // indexOfChild follows on-screen child order. The last visible child has no next
            // child, so it defaults to allowing a divider.
            int viewIndex = parent.indexOfChild(view);
            boolean nextAllowsDivider = true;
            if (viewIndex < parent.getChildCount() - 1) { // not the last item
                final View nextView = parent.getChildAt(viewIndex + 1);
                final android.support.v7.preference.j nextHolder =
                        (android.support.v7.preference.j) parent.b(nextView);
                nextAllowsDivider = nextHolder
                        .a();
            }
            // Both sides must agree: this holder's b() and the next holder's a().
            return nextAllowsDivider && holder.b();
        }

        public void setDivider(Drawable divider) {
            // A null divider also resets the height to 0. getIntrinsicHeight() returns -1 for a
            // drawable with no intrinsic size, so setDividerHeight must follow in that case.
            if (divider != null) {
                dividerHeight = divider.getIntrinsicHeight();
            } else {
                dividerHeight = 0;
            }
            this.divider = divider;
            // Dereferences the fragment's recyclerView. Calling it before the view exists, or
            // after f() has cleared it, throws a NullPointerException.
            PreferenceListFragment.this.recyclerView.u();
        }

        public void setDividerHeight(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            PreferenceListFragment.this.recyclerView.u();
        }

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        TypedValue theme = new TypedValue();
        // The theme must define preferenceTheme. A resourceId of 0 means it was not resolved, so
        // this fails fast.
        k().getTheme().resolveAttribute(R.attr.preferenceTheme, theme, true);
        int themeResId = theme.resourceId;
        if (themeResId <= 0) {
            throw new IllegalStateException("Must specify preferenceTheme in theme");
        }
        // Preferences are inflated against this themed context, so it must exist before
        // onCreatePreferences runs.
        themedContext = new ContextThemeWrapper(k(), themeResId);

        preferenceManager = new h(themedContext);
        preferenceManager.a((h.b) this);

        final String rootKey;
        // The root key comes from the arguments bundle and is null when h() returns null.
        if (h() != null) {
            rootKey = h().getString("android.support.v7.preference.FixedPreferenceFragmentCompat.PREFERENCE_ROOT");
        } else {
            rootKey = null;
        }

        // Runs last, once preferenceManager exists, so setPreferencesFromResource passes
        // ensureInitialized.
        onCreatePreferences(savedInstanceState, rootKey);
    }

    /**
     * Called during {@link #a(Bundle)} to supply the preferences for
     * this fragment. Subclasses are expected to call
     * {@link #setPreferencesFromResource(int)} or {@link #setPreferenceScreen(PreferenceScreen)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     * @param rootKey            If non-null, this preference fragment should be rooted at the
     *                           {@link PreferenceScreen} with this key.
     */
    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Index 0 is read as the layout, 1 as the divider drawable and 2 as its height. These must
        // match the order of the styleable array. Relies on themedContext from a(Bundle).
        TypedArray a = themedContext.obtainStyledAttributes(null,
                android.support.v7.preference.k.d.PreferenceFragmentCompat,
                R.attr.preferenceFragmentCompatStyle,
                0);
        if (!layoutOverridden) {
            layoutResId = a.getResourceId(0, layoutResId);
        }
        final Drawable divider = a.getDrawable(1);
        // -1 means no height was given, so the drawable's intrinsic height is kept.
        final int dividerHeight = a.getDimensionPixelSize(2, -1);
        a.recycle();

        TypedValue theme = new TypedValue();
        k().getTheme().resolveAttribute(R.attr.preferenceTheme, theme, true);
        int themeResId = theme.resourceId;

        final LayoutInflater themedInflater =
                inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), themeResId));

        final View root = themedInflater.inflate(layoutResId, container, false);

        // The layout must contain list_container as a ViewGroup. A missing view is null and also
        // fails the instanceof check, so both cases throw.
        final View rawListContainer = root.findViewById(android.R.id.list_container);
        if (!(rawListContainer instanceof ViewGroup)) {
            throw new RuntimeException(
                    "Content has view with id attribute 'R.id.list_container' that is not a "
                            + "ViewGroup class");
        }
        final ViewGroup listContainer = (ViewGroup) rawListContainer;

        final RecyclerView recyclerView = onCreateRecyclerView(themedInflater, listContainer,
                savedInstanceState);
        if (recyclerView == null) {
            throw new RuntimeException("Could not create RecyclerView");
        }
        // Must be assigned before setDivider, which invalidates through this field.
        this.recyclerView = recyclerView;
        recyclerView.a(dividerDecoration);
        setDivider(divider);
        // Only an explicit height replaces the intrinsic one.
        if (dividerHeight != -1) {
            setDividerHeight(dividerHeight);
        }

        listContainer.addView(recyclerView);
        // Posted rather than run directly, so the list is in the hierarchy before it is offered
        // focus.
        handler.post(focusRunnable);

        return root;
    }

    /**
     * Sets the {@link Drawable} that will be drawn between each item in the list.
     *
     * <p><strong>Note:</strong> If the drawable does not have an intrinsic
     * height, you should also call {@link #setDividerHeight(int)}.
     *
     * @param divider The drawable to use.
     */
    public void setDivider(Drawable divider) {
        dividerDecoration.setDivider(divider);
    }

    /**
     * Sets the height of the divider that will be drawn between each item in the list. Calling
     * this will override the intrinsic height as set by {@link #setDivider(Drawable)}
     *
     * @param height The new height of the divider in pixels.
     */
    public void setDividerHeight(int height) {
        dividerDecoration.setDividerHeight(height);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // A screen set during onCreatePreferences is bound here synchronously. Later screens go
        // through scheduleBindPreferences, because created is now true.
        if (preferenceScreenSet) {
            bindPreferences();
        }
        created = true;

        if (savedInstanceState != null) {
            // The key must match the one e(Bundle) writes.
            Bundle container = savedInstanceState.getBundle("android:preferences");
            if (container != null) {
                final PreferenceScreen preferenceScreen = getPreferenceScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.c(container);
                }
            }
        }
    }

    @Override
    public void d() {
        super.d();
        // Registered here and cleared in e(); keep the two pairs in step.
        preferenceManager.a((h.c) this);
        preferenceManager.a((h.a_2) this);
    }

    @Override
    public void e() {
        super.e();
        preferenceManager.a((h.c) null);
        preferenceManager.a((h.a_2) null);
    }

    @Override
    public void f() {
        // Pending focus and bind work both dereference recyclerView, so both are removed here
        // along with the field.
        recyclerView = null;

        // Remove messages from views on our list
        handler.removeCallbacks(focusRunnable);
        handler.removeMessages(MSG_BIND_PREFERENCES);

        super.f();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            Bundle container = new Bundle();
            preferenceScreen.a(container);
            outState.putBundle("android:preferences", container);
        }
    }

    /**
     * Called when a preference in the tree requests to display a dialog.
     * Subclasses should override this method to display custom dialogs or to handle dialogs
     * for custom preference classes.
     *
     * @param preference The {@link Preference} object requesting the dialog.
     */
    @Override
    public void b(Preference preference) {
        boolean handled = false;
        // Checked in order: the callback fragment, then k(), then the built-in dialogs below. The
        // first that returns true stops the chain.
        if (getCallbackFragment() instanceof DialogRequestCallback) {
            handled = ((DialogRequestCallback) getCallbackFragment()).onDialogRequest(this,
                    preference);
        }
        if (!handled && k() instanceof DialogRequestCallback) {
            handled = ((DialogRequestCallback) k()).onDialogRequest(this,
                    preference);
        }
        if (handled) {
            // Was handled by a callback, exit now
            return;
        }
        // check if dialog is already showing
        if (m().a("android.support.v7.preference.PreferenceFragment.DIALOG") != null) {
            return;
        }

        final android.support.v7.preference.d f;
        // Only EditTextPreference and ListPreference get built-in dialogs. Any other type throws
        // unless a callback handled it.
        if (preference instanceof EditTextPreference) {
            f = android.support.v7.preference.a_2.b(preference.B());
        } else if (preference instanceof ListPreference) {
            f = android.support.v7.preference.b.b(preference.B());
        } else {
            throw new IllegalArgumentException("Tried to display dialog for unknown "
                    + "preference type. Did you forget to override onDisplayPreferenceDialog()?");
        }
        ((j) f).a(this, 0);
        ((j) f).a(m(), "android.support.v7.preference.PreferenceFragment.DIALOG");
    }

    /**
     * Override this to route preference callbacks to another fragment first.
     *
     * @return The intended callback fragment, or null.
     */
    public k getCallbackFragment() {
        return null;
    }

    /**
     * Called when a preference in the tree requests to open a new screen. Subclasses should
     * override this method to handle screen navigation or to handle screens for custom
     * preference classes.
     *
     * @param preferenceScreen The {@link PreferenceScreen} object to handle.
     */
    @Override
    public void b(PreferenceScreen preferenceScreen) {
        boolean handled = false;
        // If no callback handles the click, it does nothing further.
        if (getCallbackFragment() instanceof PreferenceScreenClickCallback) {
            handled = ((PreferenceScreenClickCallback) getCallbackFragment())
                    .onPreferenceScreenClick(this, preferenceScreen);
        }
        if (!handled && k() instanceof PreferenceScreenClickCallback) {
            handled = ((PreferenceScreenClickCallback) k())
                    .onPreferenceScreenClick(this, preferenceScreen);
        }
    }

    /**
     * Called when the {@link PreferenceScreen} of this fragment is changing.
     */
    protected void onPreferenceScreenChanged() {

    }

    /**
     * Adapts a preference hierarchy into a flat list of items which can be displayed in a
     * RecyclerView.
     *
     * @param preferenceScreen The root {@link PreferenceScreen} of the preference hierarchy.
     * @return A {@link android.support.v7.widget.RecyclerView.a_2} which will provide
     * views to be displayed in a {@link RecyclerView}.
     */
    protected RecyclerView.a_2 createAdapter(PreferenceScreen preferenceScreen) {
        return new android.support.v7.preference.f(preferenceScreen);
    }

    /**
     * Sets the root of the preference hierarchy that this fragment is showing.
     *
     * @param preferenceScreen The root {@link PreferenceScreen} of the preference hierarchy.
     */
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        // Takes effect only when the manager's a() returns true and the screen is non-null. A null
        // screen leaves preferenceScreenSet unchanged.
        if (preferenceManager.a(preferenceScreen) && preferenceScreen != null) {
            onPreferenceScreenChanged();
            preferenceScreenSet = true;
            if (created) {
                scheduleBindPreferences();
            }
        }
    }

    /**
     * Returns the root of the preference hierarchy that this fragment is showing.
     *
     * @return The {@link PreferenceScreen} that is the root of the preference hierarchy.
     */
    public PreferenceScreen getPreferenceScreen() {
        return preferenceManager.c();
    }

    /**
     * Inflates the given XML resource and adds the preference hierarchy to the current
     * preference hierarchy.
     *
     * @param preferencesResId The XML resource ID to inflate.
     */
    public void setPreferencesFromResource(int preferencesResId) {
        // Throws if called before a(Bundle) has created the manager. The current screen is passed
        // along to the inflation.
        ensureInitialized();
        setPreferenceScreen(preferenceManager.a(themedContext, preferencesResId,
                getPreferenceScreen()));
    }

    /**
     * Called when a preference in the tree is clicked. Preferences that have a fragment set
     * are passed to the callback fragment or the activity.
     *
     * @param preference The clicked preference.
     * @return Whether or not the click was handled.
     */
    @Override
    public boolean a(Preference preference) {
        boolean handled = false;
        // Only preferences whose r() is non-null are routed to callbacks; all others return false.
        if (preference.r() != null) {
            if (getCallbackFragment() instanceof PreferenceClickCallback) {
                handled = ((PreferenceClickCallback) getCallbackFragment()).onPreferenceClick(this,
                        preference);
            }
            if (!handled && k() instanceof PreferenceClickCallback) {
                handled = ((PreferenceClickCallback) k()).onPreferenceClick(this,
                        preference);
            }
        }
        return handled;
    }

    @Override
    public Preference a(CharSequence key) {
        // Returns null rather than throwing when called before the manager exists.
        return preferenceManager == null ? null : preferenceManager.a(key);
    }

    private void ensureInitialized() {
        if (preferenceManager == null) {
            throw new RuntimeException(
                    "This should be called after super.onCreate.");
        }
    }

    private void scheduleBindPreferences() {
        // Schedule a call in the next loop iteration from the preference manager
        if (!handler.hasMessages(MSG_BIND_PREFERENCES)) {
            handler.obtainMessage(MSG_BIND_PREFERENCES).sendToTarget();
        }
    }

    /**
     * Bind all of the preferences to the views, if the preference screen is set.
     */
    private void bindPreferences() {
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            // Each bind installs a fresh adapter, replacing any earlier one.
            getRecyclerView().setAdapter(createAdapter(preferenceScreen));
            preferenceScreen.K();
        }
        // Runs even when no screen is set.
        onPreferencesBound();
    }

    /**
     * This method is called when all of the preferences are bound to the views.
     */
    protected void onPreferencesBound() {

    }

    /**
     * Gets the {@link RecyclerView} widget that will display the preferences.
     *
     * @return The {@link RecyclerView} used to display the preferences.
     */
    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Creates the {@link RecyclerView} used to display preferences.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment.
     * @param parent             This is the parent view that the RecyclerView will be attached to.
     *                           This method should <em>not</em> actually add the view to
     *                           the hierarchy.
     * @param savedInstanceState If non-null, this is the state previously given
     *                           in {@link #e(Bundle)}.
     * @return Return a new RecyclerView object to be placed in the view hierarchy.
     */
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // Inflated without attaching; the caller adds it to the container.
        RecyclerView recyclerView = (RecyclerView) inflater
                .inflate(R.layout.preference_recyclerview, parent, false);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        return recyclerView;
    }

    /**
     * Creates the {@link android.support.v7.widget.RecyclerView.h}
     * used to position Preference items within the {@link RecyclerView}.
     * <p/>
     * <p>This method should be overridden if additional customization of the LayoutManager
     * is desired.</p>
     *
     * @return The {@link android.support.v7.widget.RecyclerView.h} used for
     * the RecyclerView.
     */
    public RecyclerView.h onCreateLayoutManager() {
        return new LinearLayoutManager(k());
    }

    public interface DialogRequestCallback {
        boolean onDialogRequest(PreferenceListFragment caller, Preference pref);
    }

    public interface PreferenceClickCallback {
        boolean onPreferenceClick(PreferenceListFragment caller, Preference pref);
    }

    public interface PreferenceScreenClickCallback {
        boolean onPreferenceScreenClick(PreferenceListFragment caller, PreferenceScreen preferenceScreen);
    }

    public void setLayoutOverridden(boolean layoutOverridden) {
        this.layoutOverridden = layoutOverridden;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }
}
