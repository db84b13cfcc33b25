/*
 * Records whether it has run: run marks it done unless cancel was called first, and isThisDone
 * reports that flag.
 */
package com.pelmenix.widget;

class Highlighter implements Runnable {

	private boolean canceled;
    private boolean done=false;
    
    public void cancel(){
        this.canceled=true;
    }

    public boolean isThisDone(){
        return this.done;
    }

    @Override
    public void run() {
        if (!this.canceled) {
        	this.done = true;
        }
    }
}
