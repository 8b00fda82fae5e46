/*
 * Called with the name of a workflow action when that action is invoked.
 */
package com.lanvetra.receipt;

import java.io.Serializable;

public interface IWorkflowActionCallback extends Serializable {
    void onActionCalled(String action);
}
