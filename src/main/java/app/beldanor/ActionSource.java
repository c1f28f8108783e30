/*
 * Node of the handler tree read by ActionBuilder: it makes one handler, lists its children and
 * gives the index of the child to run first.
 */
package app.beldanor;

import android.app.Activity;

import app.request.RequestHandler;

import java.util.List;

public interface ActionSource<ACT extends Activity> {
    RequestHandler createAction(ACT activity, Class<?> target, boolean logout);
    List<? extends ActionSource<ACT>> getChildren();
    int ordinal();
}
