package com.aliyun.alsario.nuwa.client.common;

/**
 * Stop flag for a loop. The field is not volatile, so another thread may not see stop() right
 * away.
 */
public class RunningFlag {
    private boolean isRunning=true;
    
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
