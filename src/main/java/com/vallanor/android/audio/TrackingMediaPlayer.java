/*
 * Wraps the platform media player so that each overridden call records its name in lastCommand,
 * then uses that record and the owning service's play state to enrich IllegalStateException
 * messages from start, pause, getDuration and reset. Other calls swallow that exception instead:
 * isPlaying yields false, getCurrentPosition yields 0 and logs only in debug mode, and seekTo
 * ignores it. After release, a flag makes later pause and reset calls do nothing. Only isPlaying
 * and reset are synchronized, so only those two share the object's lock.
 */
package com.vallanor.android.audio;

import android.media.MediaPlayer;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.dc.AppFlags;
import com.vallanor.android.dc.AppResources;
import com.vallanor.android.dc.base.AbstractAudioService;

import java.io.IOException;

public class TrackingMediaPlayer extends MediaPlayer
{
    /**
     * Some methods set this before the underlying call and others only after it succeeds, so an
     * error message can name either the failing call or the one before it.
     */
    private String lastCommand;
    private final AbstractAudioService audioService;
    /**
     * Only pause and reset read this flag, so every other call still reaches the released player.
     */
    private boolean released = false;
    
    
    public TrackingMediaPlayer(AbstractAudioService audioService)
    {
    	this.audioService = audioService;
    }
    
    public String getLastCommand()
    {
        return lastCommand;
    }
    
    @Override
    public void setDataSource(String path) throws IOException
    {
        lastCommand = "setDataSource";
        super.setDataSource(path);
    }

    @Override
    public void prepare() throws IOException
    {
        lastCommand = "prepare";
        super.prepare();
    }

    @Override
    public void prepareAsync()
    {
        lastCommand = "prepareAsync";
        super.prepareAsync();
    }

    @Override
    public void start()
    { 
    	try{
    		lastCommand = "start";
    		super.start();
    	}catch(IllegalStateException ise){
    		// lastCommand was set just before super.start(), so this message always reports
    		// "start" as the last command.
    		String throwMessage = "ISE during start, playstate is: " + audioService.getPlayState() + " last command is " + lastCommand;
    		throw new IllegalStateException(throwMessage,ise);
    	}
    }

    @Override
    public void stop()
    {
        lastCommand = "stop";
        super.stop();
    }

    @Override
    public void pause()
    {        
    	try{
    		if(!released)
    		{
    			super.pause();
    			// Recorded only after a successful pause, so the message below names the call made
    			// before this pause.
    			lastCommand = "pause";
    		}
    	}catch(IllegalStateException ise){
    		String throwMessage = "ISE during pause, playstate is: " + audioService.getPlayState() + " last command is " + lastCommand;
    		throw new IllegalStateException(throwMessage,ise);
    	}
    }

    @Override 
    public int getDuration()
    {
    	try{
    		int duration = super.getDuration();
    		// Set after the call returns, so a failing getDuration is reported with the previous
    		// command.
    		lastCommand = "getDuration";
            return duration;
    	}catch(IllegalStateException ise){
    		String throwMessage = "ISE during getDuration(), playstate is: " + audioService.getPlayState() + " last command is " + lastCommand;
    		throw new IllegalStateException(throwMessage,ise);
    	}
    }

    @Override
    public void release()
    {
        lastCommand = "release";
        super.release();
        // Set after super.release() returns; if release throws, the flag stays false.
        this.released = true;

    }

    @Override
    public void setLooping(boolean looping)
    {
        lastCommand = "setLooping";
    	super.setLooping(looping);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume)
    {
        lastCommand = "setVolume";
        super.setVolume(leftVolume,rightVolume);
    }

    @Override
    synchronized public boolean isPlaying()
    {
    	boolean isPlaying = false;
        try {
            lastCommand = "isPlaying";
            isPlaying = super.isPlaying();
        } catch (IllegalStateException ise) {
        }
        return isPlaying;
    }

    @Override 
    public int getCurrentPosition()
    {
        int pos = 0;
        // With no service, no position is read and 0 is returned.
        if(audioService != null){
	        try
	        {
		    	lastCommand = "getCurrentPosition";
		    	pos = super.getCurrentPosition();
	        }
	        catch(IllegalStateException ise){
	    		// The error is logged only in debug mode; either way pos keeps its initial value
	    		// of 0.
	    		if(AppFlags.debugMode)
	    			//N.B. boo quirky MediaPlayer
	    			if(audioService != null)
	    				DebugLog.debug(
	    						audioService.getString(AppResources.StringRes.config_log_tag),
	    						"ISE during getCurrentPosition(), playstate is: " + audioService.getPlayState() + " last command is " + lastCommand + " on object " + audioService);
	    	}
        }
        return pos;
    }

    @Override
    public void seekTo(int position)
    {
        try{
	        lastCommand = "seekTo";
	    	// A failed seek is ignored, so the caller gets no sign that the position did not
	    	// change.
	    	super.seekTo(position);
    	}catch(IllegalStateException ise){
    		//N.B. boo quirky MediaPlayer
    	}

    }

    @Override
    synchronized public void reset() 
    { 
    	try{
    		if(!released)
    		{
    			super.reset();
    			lastCommand = "reset";
    		}
    	}catch(IllegalStateException ise){
    		String throwMessage = "ISE during reset, playstate is: " + audioService.getPlayState() + " last command is " + lastCommand;
    		throw new IllegalStateException(throwMessage,ise);
    	}    	
    }
    
}
