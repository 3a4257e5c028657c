package com.telteno.fsa;

/**
 * Exit adapter is events adapter (=empty implementation)
 * for ExitListener interface.
 * Instead of taking all methods of ExitListener,
 * just overriding those wanted is needed.
 */
public class ExitAdapter implements ExitListener {
    /**
     * No-operation method stub.
     */
    public void exiting(ExitEvent event) {
    }

   /**
    * Method stub.
    * Default implementation exits always.
    */
    public boolean canExit(ExitEvent event) {
        // Returning true means the adapter never vetoes an exit; override this to refuse one.
        return true;
    }
}
