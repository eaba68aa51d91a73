package com.mirenix.zyousdk;

/**
 * Finds an activity's root view for FloatingWindow. FloatingWindow only creates one and places
 * its views through the WindowManager, so it has no members yet.
 */
public class ActivityRootViewGetter {
}
