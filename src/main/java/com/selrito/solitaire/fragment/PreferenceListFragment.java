package com.selrito.solitaire.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceManager;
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
        extends Fragment
        implements DialogPreference.TargetFragment, PreferenceManager.OnDisplayPreferenceDialogListener, PreferenceManager.OnNavigateToScreenListener, PreferenceManager.OnPreferenceTreeClickListener {

    /**
     * The only message this handler handles; scheduleBindPreferences never queues a second copy.
     */
    private static final int MSG_BIND_PREFERENCES = 1;

    private PreferenceManager preferenceManager;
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
     * onActivityCreated(Bundle) binds at once if a screen already exists, and setPreferenceScreen schedules a bind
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
     * Reads the recyclerView field, which onDestroyView() sets to null, so onDestroyView() must also remove this runnable.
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
    private class PreferenceDividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;

        private int dividerHeight;

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // With no drawable nothing is drawn, but the offsets from dividerHeight still apply.
            if (divider == null) {
                return;
            }
            final int childCount = parent.getChildCount();
            final int width = parent.getWidth();
            for (int childViewIndex = 0; childViewIndex < childCount; childViewIndex++) {
                final View view = parent.getChildAt(childViewIndex);
                if (hasTopDivider(view, parent)) {
                    // Spans from x=0 to the parent width and is dividerHeight tall, ending at
                    // the position ViewCompat.getY gives for the child, in the gap above it.
                    int top = (int) ViewCompat.getY(view) - dividerHeight;
                    int bottom = top + dividerHeight;
                    divider.setBounds(0, top, width, bottom);
                    divider.draw(c);
                }

                if (hasBottomDivider(view, parent)) {
                    // Starts one child height below that position: a position of 200 and a height
                    // of 48 give top 248 and, with a 2px divider, bottom 250.
                    int top = (int) ViewCompat.getY(view);
                    top += view.getHeight();
                    int bottom = top + dividerHeight;
                    divider.setBounds(0, top, width, bottom);
                    divider.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (hasTopDivider(view, parent)) {
                outRect.top = dividerHeight;
            }
            if (hasBottomDivider(view, parent)) {
                outRect.bottom = dividerHeight;
            }
        }

        private boolean hasTopDivider(View view, RecyclerView parent) {
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            // Only the holder whose getAdapterPosition() returns 0 can get a top divider, and only if its own isDividerAllowedAbove()
            // allows it.
            return (holder.getAdapterPosition() == 0) && ((android.support.v7.preference.PreferenceViewHolder) holder)
                    .isDividerAllowedAbove();
        }

        private boolean hasBottomDivider(View view, RecyclerView parent) {
            final android.support.v7.preference.PreferenceViewHolder holder =
                    (android.support.v7.preference.PreferenceViewHolder) parent.getChildViewHolder(view);
            // indexOfChild follows on-screen child order. The last visible child has no next
            // child, so it defaults to allowing a divider.
            int viewIndex = parent.indexOfChild(view);
            boolean nextAllowsDivider = true;
            if (viewIndex < parent.getChildCount() - 1) { // not the last item
                final View nextView = parent.getChildAt(viewIndex + 1);
                final android.support.v7.preference.PreferenceViewHolder nextHolder =
                        (android.support.v7.preference.PreferenceViewHolder) parent.getChildViewHolder(nextView);
                nextAllowsDivider = nextHolder
                        .isDividerAllowedAbove();
            }
            // Both sides must agree: this holder's isDividerAllowedBelow() and the next holder's isDividerAllowedAbove().
            return nextAllowsDivider && holder.isDividerAllowedBelow();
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
            // after onDestroyView() has cleared it, throws a NullPointerException.
            PreferenceListFragment.this.recyclerView.invalidateItemDecorations();
        }

        public void setDividerHeight(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            PreferenceListFragment.this.recyclerView.invalidateItemDecorations();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue theme = new TypedValue();
        // The theme must define preferenceTheme. A resourceId of 0 means it was not resolved, so
        // this fails fast.
        getActivity().getTheme().resolveAttribute(R.attr.preferenceTheme, theme, true);
        int themeResId = theme.resourceId;
        if (themeResId <= 0) {
            throw new IllegalStateException("Must specify preferenceTheme in theme");
        }
        // Preferences are inflated against this themed context, so it must exist before
        // onCreatePreferences runs.
        themedContext = new ContextThemeWrapper(getActivity(), themeResId);

        preferenceManager = new PreferenceManager(themedContext);
        preferenceManager.setOnNavigateToScreenListener(this);

        final String rootKey;
        // The root key comes from the arguments bundle and is null when getArguments() returns null.
        if (getArguments() != null) {
            rootKey = getArguments().getString("android.support.v7.preference.FixedPreferenceFragmentCompat.PREFERENCE_ROOT");
        } else {
            rootKey = null;
        }

        // Runs last, once preferenceManager exists, so setPreferencesFromResource passes
        // ensureInitialized.
        onCreatePreferences(savedInstanceState, rootKey);
    }

    /**
     * Called during {@link #onCreate(Bundle)} to supply the preferences for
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Relies on themedContext from onCreate(Bundle).
        TypedArray a = themedContext.obtainStyledAttributes(null,
                android.support.v7.preference.R.styleable.PreferenceFragmentCompat,
                R.attr.preferenceFragmentCompatStyle,
                0);
        if (!layoutOverridden) {
            layoutResId = a.getResourceId(android.support.v7.preference.R.styleable.PreferenceFragmentCompat_android_layout, layoutResId);
        }
        final Drawable divider = a.getDrawable(android.support.v7.preference.R.styleable.PreferenceFragmentCompat_android_divider);
        // -1 means no height was given, so the drawable's intrinsic height is kept.
        final int dividerHeight = a.getDimensionPixelSize(android.support.v7.preference.R.styleable.PreferenceFragmentCompat_android_dividerHeight, -1);
        a.recycle();

        TypedValue theme = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.preferenceTheme, theme, true);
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
        recyclerView.addItemDecoration(dividerDecoration);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A screen set during onCreatePreferences is bound here synchronously. Later screens go
        // through scheduleBindPreferences, because created is now true.
        if (preferenceScreenSet) {
            bindPreferences();
        }
        created = true;

        if (savedInstanceState != null) {
            // The key must match the one onSaveInstanceState(Bundle) writes.
            Bundle container = savedInstanceState.getBundle("android:preferences");
            if (container != null) {
                final PreferenceScreen preferenceScreen = getPreferenceScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.restoreHierarchyState(container);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and cleared in onStop(); keep the two pairs in step.
        preferenceManager.setOnPreferenceTreeClickListener(this);
        preferenceManager.setOnDisplayPreferenceDialogListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        preferenceManager.setOnPreferenceTreeClickListener(null);
        preferenceManager.setOnDisplayPreferenceDialogListener(null);
    }

    @Override
    public void onDestroyView() {
        // Pending focus and bind work both dereference recyclerView, so both are removed here
        // along with the field.
        recyclerView = null;

        // Remove messages from views on our list
        handler.removeCallbacks(focusRunnable);
        handler.removeMessages(MSG_BIND_PREFERENCES);

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            Bundle container = new Bundle();
            preferenceScreen.saveHierarchyState(container);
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
    public void onDisplayPreferenceDialog(Preference preference) {
        boolean handled = false;
        // Checked in order: the callback fragment, then getActivity(), then the built-in dialogs below. The
        // first that returns true stops the chain.
        if (getCallbackFragment() instanceof DialogRequestCallback) {
            handled = ((DialogRequestCallback) getCallbackFragment()).onDialogRequest(this,
                    preference);
        }
        if (!handled && getActivity() instanceof DialogRequestCallback) {
            handled = ((DialogRequestCallback) getActivity()).onDialogRequest(this,
                    preference);
        }
        if (handled) {
            // Was handled by a callback, exit now
            return;
        }
        // check if dialog is already showing
        if (getFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") != null) {
            return;
        }

        final android.support.v7.preference.PreferenceDialogFragmentCompat f;
        // Only EditTextPreference and ListPreference get built-in dialogs. Any other type throws
        // unless a callback handled it.
        if (preference instanceof EditTextPreference) {
            f = android.support.v7.preference.EditTextPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        } else if (preference instanceof ListPreference) {
            f = android.support.v7.preference.ListPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        } else {
            throw new IllegalArgumentException("Tried to display dialog for unknown "
                    + "preference type. Did you forget to override onDisplayPreferenceDialog()?");
        }
        f.setTargetFragment(this, 0);
        f.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
    }

    /**
     * Override this to route preference callbacks to another fragment first.
     *
     * @return The intended callback fragment, or null.
     */
    public Fragment getCallbackFragment() {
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
    public void onNavigateToScreen(PreferenceScreen preferenceScreen) {
        boolean handled = false;
        // If no callback handles the click, it does nothing further.
        if (getCallbackFragment() instanceof PreferenceScreenClickCallback) {
            handled = ((PreferenceScreenClickCallback) getCallbackFragment())
                    .onPreferenceScreenClick(this, preferenceScreen);
        }
        if (!handled && getActivity() instanceof PreferenceScreenClickCallback) {
            handled = ((PreferenceScreenClickCallback) getActivity())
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
     * @return A {@link android.support.v7.widget.RecyclerView.Adapter} which will provide
     * views to be displayed in a {@link RecyclerView}.
     */
    protected RecyclerView.Adapter createAdapter(PreferenceScreen preferenceScreen) {
        return new android.support.v7.preference.PreferenceGroupAdapter(preferenceScreen);
    }

    /**
     * Sets the root of the preference hierarchy that this fragment is showing.
     *
     * @param preferenceScreen The root {@link PreferenceScreen} of the preference hierarchy.
     */
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        // Takes effect only when the manager's setPreferences() returns true and the screen is non-null. A null
        // screen leaves preferenceScreenSet unchanged.
        if (preferenceManager.setPreferences(preferenceScreen) && preferenceScreen != null) {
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
        return preferenceManager.getPreferenceScreen();
    }

    /**
     * Inflates the given XML resource and adds the preference hierarchy to the current
     * preference hierarchy.
     *
     * @param preferencesResId The XML resource ID to inflate.
     */
    public void setPreferencesFromResource(int preferencesResId) {
        // Throws if called before onCreate(Bundle) has created the manager. The current screen is passed
        // along to the inflation.
        ensureInitialized();
        setPreferenceScreen(preferenceManager.inflateFromResource(themedContext, preferencesResId,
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
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean handled = false;
        // Only preferences whose getFragment() is non-null are routed to callbacks; all others return false.
        if (preference.getFragment() != null) {
            if (getCallbackFragment() instanceof PreferenceClickCallback) {
                handled = ((PreferenceClickCallback) getCallbackFragment()).onPreferenceClick(this,
                        preference);
            }
            if (!handled && getActivity() instanceof PreferenceClickCallback) {
                handled = ((PreferenceClickCallback) getActivity()).onPreferenceClick(this,
                        preference);
            }
        }
        return handled;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Returns null rather than throwing when called before the manager exists.
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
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
            preferenceScreen.onAttached();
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
     *                           in {@link #onSaveInstanceState(Bundle)}.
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
     * Creates the {@link android.support.v7.widget.RecyclerView.LayoutManager}
     * used to position Preference items within the {@link RecyclerView}.
     * <p/>
     * <p>This method should be overridden if additional customization of the LayoutManager
     * is desired.</p>
     *
     * @return The {@link android.support.v7.widget.RecyclerView.LayoutManager} used for
     * the RecyclerView.
     */
    public RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(getActivity());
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
