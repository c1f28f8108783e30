/*
 * Turns a tree of ActionSource objects into one RequestTask for an activity. Each child of the
 * root supplies one handler, and the handlers are added in list order after the child at the
 * root's ordinal has been rotated to the front.
 */
package app.beldanor;

import android.app.Activity;

import app.request.RequestTask;

import java.util.Collections;
import java.util.List;

public class ActionBuilder {
    public static <ACT extends Activity> RequestTask build(ACT activity, //
            ActionSource<ACT> root) {
        return build(activity, root, null, false);
    }
    
    public static <ACT extends Activity> RequestTask build(ACT activity, //
            ActionSource<ACT> root, //
            Class<?> target, //
            boolean logout) {
        RequestTask task = new RequestTask(activity, target);
        // A null root gives a task with no handlers.
        if (root == null) {
            return task;
        }
        // Example: children [A, B, C, D] with ordinal 2 become [C, D, A, B]. rotate reorders the
        // list returned by getChildren in place, so that list must support set.
        List<? extends ActionSource<ACT>> actionSources = root.getChildren();
        //获得内建函数ordines, 把对应的source放到最前面.
        //如果ordines=0, 不变.
        Collections.rotate(actionSources, -root.ordinal());
        for (ActionSource<ACT> actionSource: actionSources) {
            task.addHandler(actionSource.createAction(activity, target, logout));
        }
        return task;
    }
}
