/*
 * Carries a matched action index and the recognized sentence from the parser to the action
 * handlers.
 */
package com.garrora.ccing.voiceservice;

public class VoiceServiceActionInfo {

    public int action;
    public String sentense;
    public VoiceServiceActionInfo( int action , String sentense ){
        this.action = -1;
        this.sentense = null;
        this.action = action;
        this.sentense = sentense;
    }

}
