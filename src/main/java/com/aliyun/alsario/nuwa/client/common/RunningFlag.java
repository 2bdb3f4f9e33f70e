package com.aliyun.alsario.nuwa.client.common;

/**
 * Stop flag for a loop. The field is volatile, so another thread sees stop() right
 * away.
 */
public class RunningFlag {
    private volatile boolean isRunning=true;
    
    public RunningFlag(){
        isRunning=true;
    }
    
    public boolean isStopped(){
        return !isRunning;
    }
    
    public void stop(){
        isRunning=false;
    }
}
