/*
 * Contract for a handler that acts on one parsed voice command.
 */
package com.garrora.ccing.voiceservice;

public interface VoiceServiceAction {

    void requestAction(VoiceServiceActionInfo info );
}
