/*
 * Keeps a tree of named action groups, each tied to an ActionTarget, and turns trigger events into
 * posted action sequences. parse fills the trigger list and an ActionManager from XML start tags.
 * register then fires the state and time triggers and, if any TimeTrigger exists, joins the shared
 * TimeReceiver, which later calls fireTimeTrigger or fireTickTrigger. Touch, state, focus and time
 * triggers all go through dispatchToTargets or dispatchDelayed. These look up the action name in
 * the nearest group upward that has an ActionManager, and resolve the target name through the
 * tree. Running ActionRunnables are tracked in two lists, split by their repeat flag, so start,
 * stop and clearActions can reach them; unregister undoes register and detaches the group from its
 * parent.
 */
package com.prinedex.theme.sskin.action;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.format.Time;

import com.prinedex.theme.sskin.SkinResources;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ActionGroup {
    private ActionTarget owner;
    private ActionGroup parent = null;
    private ArrayList children;
    /**
     * Null until parse adds the first trigger or setTriggers supplies a list, so the loops over it
     * check for null first.
     */
    private ArrayList triggers = null;
    /**
     * Holds tracked runnables whose repeat flag is false, while parallelActions holds those with
     * it set; addAction and removeAction pick the list by that flag, so it must not change between
     * adding and removing a runnable.
     */
    private ArrayList actions = new ArrayList();
    private ArrayList parallelActions = new ArrayList();
    String name;
    String label;
    /**
     * Created on the first "action" element seen by parse; runAction in this group and in any
     * descendant can find its sequences by walking up the parent chain.
     */
    private com.prinedex.theme.sskin.action.ActionManager animation;

    protected boolean enabled = false;
    /**
     * Becomes true once setTriggers is called; unregister empties and drops the trigger list only
     * while this is false, which is the case for a list built by parse.
     */
    private boolean ownsTriggers = false;
    private boolean paused = false;

    /**
     * Computed in register and read again in unregister to decide whether this group must leave
     * the shared TimeReceiver.
     */
    private boolean hasTimeTriggers = false;
    /**
     * Created lazily by execute or executeDelayed with the no-argument constructor, so it binds to
     * the Looper of the thread making that first call.
     */
    private Handler handler = null;
    /**
     * shared receiver
     */
    private static TimeReceiver sharedReceiver = null;

    {
        children = new ArrayList();
    }

    public ActionGroup(ActionTarget owner) {
        this.owner = owner;
    }

    public ActionTarget getOwner() {
        return owner;
    }

    /**
     * A null parent leaves the link unchanged; a non-null one adds this group to that parent's
     * children without removing it from any earlier parent.
     */
    public void setParent(ActionGroup parent) {
        if (parent != null) {
            this.parent = parent;
            parent.addChild(this);
        }
    }

    public void detach() {
        if (parent != null) {
            parent.removeChild(this);
            parent = null;
        }
    }

    /**
     * Duplicates are ignored, so calling setParent twice with the same parent keeps a single
     * entry.
     */
    void addChild(ActionGroup child) {
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    void removeChild(ActionGroup child) {
        if (children.contains(child)) {
            children.remove(child);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Setting a label fires matching state triggers at once, using the new label as the state
     * string.
     */
    public void setLabel(String label) {
        this.label = label;
        fireStateTrigger(this.label);
    }

    public void setTriggers(ArrayList triggers) {
        if (this.triggers != null && !ownsTriggers) {
            this.triggers.clear();
        }
        ownsTriggers = true;
        this.triggers = triggers;
    }

    public ArrayList getTriggers() {
        return triggers;
    }

    /**
     * The repeat flag decides the list; a runnable that is already present is not added twice.
     */
    void addAction(ActionRunnable run) {
        ArrayList list = run.repeat ? parallelActions : actions;
        if (!list.contains(run))
            list.add(run);
    }

    void removeAction(ActionRunnable run) {
        ArrayList list = run.repeat ? parallelActions : actions;
        if (list.contains(run))
            list.remove(run);
    }

    /**
     * hold on an InterpolatedAction records how far it has run, and release in stop rebases its
     * clock, so a start/stop pair lets progress continue from the same point.
     */
    public void start() {
        for (int i = 0, n = actions.size(); i < n; i++) {
            ActionRunnable run = (ActionRunnable) actions.get(i);
            run.hold();
        }
        for (int i = 0, n = parallelActions.size(); i < n; i++) {
            ActionRunnable run = (ActionRunnable) parallelActions.get(i);
            run.hold();
        }
    }

    public void stop() {
        for (int i = 0, n = actions.size(); i < n; i++) {
            ActionRunnable run = (ActionRunnable) actions.get(i);
            run.release();
        }
        for (int i = 0, n = parallelActions.size(); i < n; i++) {
            ActionRunnable run = (ActionRunnable) parallelActions.get(i);
            run.release();
        }
    }

    /**
     * onFinish is called only for interpolated actions that have started, so end work such as
     * SceneAnimation's restore runs once; each runnable is then cancelled and both lists are
     * emptied.
     */
    public void clearActions() {
        for (int i = 0, n = actions.size(); i < n; i++) {
            ActionRunnable run = (ActionRunnable) actions.get(i);

            if (run instanceof InterpolatedAction) {
                InterpolatedAction interpolated = (InterpolatedAction) run;
                if (interpolated.started) {
                    interpolated.onFinish();
                }
            }
            run.cancel();
        }
        actions.clear();

        for (int i = 0, n = parallelActions.size(); i < n; i++) {
            ActionRunnable run = (ActionRunnable) parallelActions.get(i);

            if (run instanceof InterpolatedAction) {
                InterpolatedAction interpolated = (InterpolatedAction) run;
                if (interpolated.started) {
                    interpolated.onFinish();
                }
            }
            run.cancel();
        }
        parallelActions.clear();
    }

    public void pause() {
        if (paused)
            return;

        for (int i = 0, n = actions.size(); i < n; i++) {
            ActionRunnable run = (ActionRunnable) actions.get(i);

            if (run instanceof InterpolatedAction) {
                InterpolatedAction interpolated = (InterpolatedAction) run;
                if (interpolated.isPaused()) {
                    interpolated.resume();
                }
            } else {
                run.resume();
            }
        }
        paused = true;
    }

    public void resume() {
        if (!paused)
            return;

        for (int i = 0, n = actions.size(); i < n; i++) {
            ActionRunnable run = (ActionRunnable) actions.get(i);
            run.pause();
        }
        paused = false;
    }

    public void execute(ArrayList actions, int x, int y) {
        // The first element builds the runnable and the iterator, already past it, is handed on
        // with the rest; an empty list makes iter.next() throw NoSuchElementException.
        Iterator iter = actions.iterator();
        Action action = (Action) iter.next();
        if (handler == null) {
            handler = new Handler();
        }

        ActionRunnable run = action.createRunnable(owner, iter, handler);
        if (null != run) {
            addAction(run);
            if (paused) {
                handler.post(run);
            } else {
                run.pause();
            }
        }
    }

    public void executeDelayed(ArrayList actions, long delay) {
        Iterator iter = actions.iterator();
        Action action = (Action) iter.next();
        if (handler == null) {
            handler = new Handler();
        }
        ActionRunnable run = action.createRunnable(owner, iter, handler);
        if (null != run) {
            // startTime is read by InterpolatedAction.onStart as seconds already elapsed and
            // multiplied by 1000, so a delay of 3 makes the animation begin 3 seconds in.
            run.startTime = delay;
            // repeat is set before addAction so the runnable lands in parallelActions; only
            // interpolated runnables are tracked, but every created runnable is posted at once.
            run.repeat = true;

            if (run instanceof InterpolatedAction) {
                addAction(run);
            }
            handler.post(run);
        }
    }

    public ActionGroup findChild(String name) {
        return resolveTarget(name);
    }

    public void setTriggerEnabled(String name, boolean enabled) {
        // A null or empty name changes nothing; otherwise every trigger with that name is
        // switched, and unnamed triggers are skipped.
        if (name == null || name.length() == 0) {
            return;
        }

        for (int i = 0, m = triggers.size(); i < m; i++) {
            Trigger trigger = (Trigger) triggers.get(i);

            if (trigger.name == null) {
                continue;
            }
            if (name.equals(trigger.name)) {
                trigger.enabled = enabled;
            }
        }
    }

    /**
     * Looks only at direct children and returns the first with a matching name, or null.
     */
    private ActionGroup findChildByName(String name) {
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            ActionGroup child = (ActionGroup) iter.next();
            if (child.name != null && child.name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Checks the parent's own name, then the parent's other children and their direct children,
     * skipping the calling group, and then repeats the same search one level higher; past the root
     * it returns null.
     */
    private ActionGroup findInParent(final String name) {
        ActionGroup current = parent;
        if (null == current) {
            return null;
        }

        if (name.equals(current.name)) {
            return current;
        }

        for (Iterator iter = current.children.iterator(); iter.hasNext();) {
            ActionGroup child = (ActionGroup) iter.next();
            if (this == child) {
                continue;
            }

            if (name.equals(child.name)) {
                return child;
            }
            child = child.findChildByName(name);
            if (child != null) {
                return child;
            }
        }
        return current.findInParent(name);
    }

    /**
     * Lookup order: null, "this" or this group's own name gives this group; then each child and
     * that child's direct children; then the search through parents and their branches.
     */
    private ActionGroup resolveTarget(String name) {
        if (name == null || name.equals("this") || name.equals(this.name)) {
            return this;
        }

        for (Iterator iter = children.iterator(); iter.hasNext();) {
            ActionGroup child = (ActionGroup) iter.next();
            if (child.name != null && child.name.equals(name)) {
                return child;
            }
            child = child.findChildByName(name);
            if (child != null) {
                return child;
            }
        }
        return findInParent(name);
    }

    /**
     * start hit test with the topmost scene
     */
    public boolean hitTest(int x, int y) {
        return hitTest(this, x, y);
    }

    /**
     * hit test with this group
     *
     * @param group ActionGroup
     * @return true if hit this group
     */
    public boolean hitTest(ActionGroup group, int x, int y) {
        final ActionTarget target = group.getOwner();

        // The target's position and size are scaled into the same coordinate space as x and y.
        final float scaleX = target.getScaleX();
        final float scaleY = target.getScaleY();
        int left = (int) (target.getX() * scaleX);
        int top = (int) (target.getY() * scaleY);
        int width = (int) (target.getWidth() * scaleX);
        int height = (int) (target.getHeight() * scaleY);

        // getX2 is read as a percentage that grows or shrinks the box around its centre. For
        // example, with width 200 and a value of 50, hw becomes 100 * 0.5 = 50, left moves right
        // by 100 - 50 = 50, and width becomes 100.
        int scale = 100;
        if (target instanceof IntActionTarget) {
            scale = ((IntActionTarget) target).getX2();
            if (scale != 100) {
                int hw = width >> 1;
                int hh = height >> 1;
                float scale2 = scale / 100.0f;
                hw *= scale2;
                hh *= scale2;

                left = left + (width >> 1) - hw;
                top = top + (height >> 1) - hh;
                width = hw * 2;
                height = hh * 2;
            }
        }
        /**
         * check test areas
         */
        if (null != triggers) {
            // Every enabled TouchTrigger whose area contains the point dispatches its actions, so
            // one touch can fire several triggers. This happens whether or not the point lies in
            // the target box tested in the return value.
            for (int i = 0, m = triggers.size(); i < m; i++) {
                Trigger trigger = (Trigger) triggers.get(i);
                if (!trigger.enabled)
                    continue;

                if (trigger instanceof TouchTrigger) {
                    TouchTrigger tt = (TouchTrigger) trigger;

                    Rect r = tt.getArea();
                    // A trigger area is taken as relative to the target's top-left corner and
                    // scaled by the same factors as the target.
                    if (null != r) {
                        r = new Rect(
                                (int) (r.left * scaleX),
                                (int) (r.top * scaleY),
                                (int) (r.right * scaleX),
                                (int) (r.bottom * scaleY));
                        // With a percentage other than 100, the area is resized around its own
                        // centre and then moved so its top-left corner sits at the target's left
                        // and top.
                        if (scale != 100) {
                            int hw = r.width() >> 1;
                            int hh = r.height() >> 1;
                            float scale2 = scale / 100.0f;

                            int cx = r.left + hw;
                            int cy = r.top + hh;
                            hw *= scale2;
                            hh *= scale2;

                            r.left = cx - hw;
                            r.top = cy - hh;
                            r.right = cx + hw;
                            r.bottom = cy + hh;
                            r.offset(left - r.left, top - r.top);
                        } else {
                            r.offset(left, top);
                        }
                    } else {
                        // A TouchTrigger without an area covers the whole (possibly resized)
                        // target box.
                        r = new Rect(left, top, left + width, top + height);
                    }

                    if (r.contains(x, y)) {
                        ArrayList<TriggerAction> actions = tt.getActions(group);
                        if (null != actions) {
                            group.dispatchToTargets(actions, x, y);
                        }
                    }
                }
            }
        }

        /**
         * test target
         */
        return (left <= x && x < (left + width)) && (top <= y && y < (top + height));
    }

    // trigger invocation
    public void fireStateTrigger(final String state) {
        // A null state, such as an unset label during register, fires nothing.
        if (state == null)
            return;

        if (this.triggers != null) {
            for (int i = 0, m = triggers.size(); i < m; i++) {
                final Trigger trigger = (Trigger) triggers.get(i);
                if (!trigger.enabled)
                    continue;

                if (trigger instanceof StateTrigger) {
                    StateTrigger st = (StateTrigger) trigger;
                    if (st.matchesState(state)) {
                        ArrayList currents = st.getActions(this);
                        if (currents != null) {
                            // -1, -1 passes no touch position to the posted sequences.
                            dispatchToTargets(currents, -1, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by TimeReceiver on every tick; each enabled TimeTrigger that matches the tick time
     * dispatches its actions with a zero offset.
     */
    public void fireTickTrigger(Time tickTime) {
        if (this.triggers != null && owner != null) {
            for (int i = 0, m = triggers.size(); i < m; i++) {
                final Trigger trigger = (Trigger) triggers.get(i);

                if (!trigger.enabled)
                    continue;

                if (trigger instanceof TimeTrigger) {
                    TimeTrigger tt = (TimeTrigger) trigger;

                    if (tt.matchesTime(tickTime)) {
                        ArrayList currents = tt.getActions(this);
                        if (currents != null) {
                            dispatchDelayed(currents, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * First collects every enabled TimeTrigger whose range contains the given time, then
     * dispatches each one offset by the seconds since its range began, so actions picked up
     * mid-range start part way. Returns true only if at least one trigger is in range.
     */
    public boolean fireTimeTrigger(Time targetTime) {
        if (this.triggers != null && owner != null) {
            Time time = targetTime;
            ArrayList triggersToFire = null;

            for (int i = 0, m = triggers.size(); i < m; i++) {
                final Trigger trigger = (Trigger) triggers.get(i);
                if (!trigger.enabled)
                    continue;

                if (trigger instanceof TimeTrigger) {
                    TimeTrigger tt = (TimeTrigger) trigger;

                    if (tt.isInRange(time)) {
                        if (null == triggersToFire) {
                            triggersToFire = new ArrayList();
                        }
                        triggersToFire.add(tt);
                    }
                }
            }

            if (null == triggersToFire)
                return false;

            /**
             * dispatch actions considering time triggers are inside
             */
            for (int i = 0; i < triggersToFire.size(); i++) {
                TimeTrigger tt = (TimeTrigger) triggersToFire.get(i);
                ArrayList currents = tt.getActions(this);
                if (currents != null) {
                    // Worked example: a start of 22:30 gives 81000 seconds and a time of 01:15:20
                    // gives 4520; the difference is -76480, and adding 86400 for a range that
                    // spans midnight gives 9920 seconds. The start's own seconds are not counted.
                    long startSeconds = (tt.startHour * 60 * 60 + tt.startMinute * 60);
                    long current = time.hour * 60 * 60 + time.minute * 60 + time.second;

                    current -= startSeconds;
                    if (current < 0) {
                        current += 24 * 60 * 60;
                    }

                    dispatchDelayed(currents, current);
                }
            }
            return true;
        }
        return false;
    }

    public void fireFocusTrigger() {
        if (this.triggers != null) {
            for (int i = 0, m = triggers.size(); i < m; i++) {
                Trigger trigger = (Trigger) triggers.get(i);
                // Unlike the other fire methods, this loop does not check the enabled flag before
                // dispatching.
                if (trigger instanceof FocusTriggerHandler) {
                    FocusTriggerHandler ft = (FocusTriggerHandler) trigger;
                    ArrayList currents = ft.getActions(this);
                    if (null != currents) {
                        dispatchToTargets(currents, -1, -1);
                    }
                }
            }
        }
    }

    /**
     * Any previous manager is disposed before a new one replaces it, so only one stays attached to
     * this group.
     */
    protected ActionManager createAnimation() {
        if (null != animation) {
            animation.dispose();
        }
        animation = new com.prinedex.theme.sskin.action.ActionManager();
        return animation;
    }

    /**
     * dispatches triggered action list to target
     *
     * @return true if dispatch is successful
     */
    private boolean dispatchToTargets(ArrayList<TriggerAction> currents, int x, int y) {
        // A null list returns false; an empty list returns true without running anything.
        if (currents == null)
            return false;
        for (int j = 0, n = currents.size(); j < n; j++) {
            TriggerAction target = currents.get(j);
            runAction(target, x, y);
        }
        return true;
    }

    private boolean dispatchDelayed(ArrayList<TriggerAction> currents, long amount) {
        if (currents == null)
            return false;
        for (int j = 0, n = currents.size(); j < n; j++) {
            TriggerAction target = currents.get(j);
            runDelayedAction(target, amount);
        }
        return true;
    }

    private void runAction(TriggerAction target, int x, int y) {
        // Walks from this group up through its parents to the first whose manager defines
        // actionName. Every sequence found there is posted on the target, which is resolved from
        // this group rather than from the group that owns the definition. The search stops at that
        // first definition even if no target resolves, so definitions further up are never used
        // for this name.
        for (ActionGroup group = this; group != null; group = group.parent) {
            if (group.animation != null) {
                ArrayList<ActionSequence> actionList = group.animation.getActionSequence(target.actionName);
                if (actionList != null) {
                    for (int i = 0, n = actionList.size(); i < n; i++) {
                        ActionSequence action = actionList.get(i);
                        ActionGroup t = resolveTarget(target.targetName);
                        if (t != null) {
                            group.animation.postAt(t, action, x, y);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Uses the same upward search as runAction, but hands the offset in seconds to postDelayed
     * instead of a touch position.
     */
    private void runDelayedAction(TriggerAction target, long amount) {
        for (ActionGroup group = this; group != null; group = group.parent) {
            if (group.animation != null) {
                ArrayList<ActionSequence> actionList = group.animation.getActionSequence(target.actionName);
                if (actionList != null) {
                    for (int i = 0, n = actionList.size(); i < n; i++) {
                        ActionSequence action = actionList.get(i);

                        ActionGroup t = resolveTarget(target.targetName);
                        if (t != null) {
                            group.animation.postDelayed(t, action, amount);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Order matters: first the presence of time triggers is recorded, then the state trigger for
     * the current label fires, then time triggers already in range fire immediately, and only then
     * does the group join the receiver for later clock events.
     */
    public void register() {
        // check time trigger
        hasTimeTriggers = false;
        if (triggers != null) {
            for (Iterator iter = triggers.iterator(); iter.hasNext();) {
                Trigger t = (Trigger) iter.next();
                if (t instanceof TimeTrigger) {
                    hasTimeTriggers = true;
                    break;
                }
            }
        }

        fireStateTrigger(label);

        if (hasTimeTriggers) {
            ActionTarget target = getOwner();
            if (target == null)
                return;

            // A Time with no zone argument uses the default zone, matching the Time objects
            // TimeReceiver builds for ticks and clock changes.
            Time currentTime = new Time();
            currentTime.set(System.currentTimeMillis());

            fireTimeTrigger(currentTime);
            sharedReceiver = TimeReceiver.getInstance();
            sharedReceiver.register(target.getContext(), this);
        }
    }

    /**
     * Disposes the action manager, drops a trigger list that parse built, and leaves the shared
     * receiver if register joined it. When the owner is null that last step returns early, so
     * detach is not reached.
     */
    public void unregister() {
        if (animation != null) {
            animation.dispose();
            animation = null;
        }

        if (!ownsTriggers && triggers != null) {
            triggers.clear();
            triggers = null;
        }

        if (hasTimeTriggers) {
            ActionTarget target = getOwner();
            if (target == null)
                return;

            Context context = target.getContext();
            sharedReceiver.unregister(context, this);
        }
        detach();
    }

    /**
     * Handles the single element at the parser's current position and returns true only if it was
     * consumed. Trigger tags are built by Trigger.createTrigger and stored only when their own
     * parse succeeds; "action" tags go to the manager, which is created on first use. Any other
     * tag or event returns false, as does an XmlPullParserException, which is printed.
     */
    public boolean parse(XmlPullParser parser, SkinResources resources) {
        try {
            int event = parser.getEventType();
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                Trigger trigger = null;
                if (name.equals("touchTrigger") || name.equals("timeTrigger") || name.equals("stateTrigger") || name.equals("focusTrigger")) {
                    trigger = Trigger.createTrigger(this, name);
                    if (trigger.parse(parser, resources)) {
                        if (triggers == null) {
                            triggers = new ArrayList();
                        }
                        triggers.add(trigger);
                        return true;
                    }
                } else if (name.equals("action")) {
                    if (animation == null) {
                        animation = createAnimation();
                    }
                    return animation.parse(parser, resources);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }
}
