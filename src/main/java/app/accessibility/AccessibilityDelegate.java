package app.accessibility;

import android.os.Bundle;

public interface AccessibilityDelegate
{
    boolean performAction(int action, Bundle arguments);
}
