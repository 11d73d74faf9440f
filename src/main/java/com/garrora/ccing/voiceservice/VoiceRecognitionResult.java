/*
 * Callback contract between the recognizer wrapper and its owner, plus shared command codes;
 * VoiceRecognition calls the ready, start, stop, error and bundle-result callbacks, and
 * COMMAND_UNKNOWN marks an unmatched command.
 */
package com.garrora.ccing.voiceservice;

import android.os.Bundle;

public interface VoiceRecognitionResult {
    int COMMAND_NAVIGATION = 0;
    int COMMAND_MUSIC = 1;
    int COMMAND_MESSAGE = 2;
    int COMMAND_VIDEO = 3;
    int COMMAND_PHONE = 4;
    int COMMAND_APPS = 5;
    int COMMAND_HOME = 6;
    int COMMAND_PLAY = 7;
    int COMMAND_STOP = 8;
    int COMMAND_PREV = 9;
    int COMMAND_NEXT = 10;

    int COMMAND_TMAP_SEARCH = 100;
    int COMMAND_UNKNOWN = -1;
    void onReadyVoiceRecord();
    void onStartVoiceRecord();
    void onErrorVoiceRecord( int error );
    void onStopVoiceRecord();
    void onVoiceRecordResult(int type);
    void onVoiceRecognitionResult(Bundle results);
    void onVoiceRecordResult(int type, String str);
}
