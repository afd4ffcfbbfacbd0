/*
 * Snapshot of online time and anti-addiction status handed to the game. Its values sit in static
 * fields, so each construction replaces what the static getters and every existing instance
 * return.
 */
package com.branelin.sdk.realname;

import androidx.annotation.NonNull;

import com.base.IPublic;

/**
 * 游戏获取心跳时间
 */

public class BranelinSDKRealnameHeartBeat implements IPublic {

    private static Long totalTime_ms;

    private static Long totalTimeIdCard_ms;

    private static Status status;

    /**
     * Any argument may be null and is stored as given.
     */
    public BranelinSDKRealnameHeartBeat(Long totalTime_ms, Long totalTimeIdCard_ms, Status status) {
        BranelinSDKRealnameHeartBeat.totalTime_ms = totalTime_ms;
        BranelinSDKRealnameHeartBeat.totalTimeIdCard_ms = totalTimeIdCard_ms;
        BranelinSDKRealnameHeartBeat.status = status;
    }

    /**
     * @return 该用户是否防沉迷  0:未触发防沉迷  1: 触发防沉迷
     */
    public static Status getStatus() {
        return status;
    }

    /**
     * @return 游戏在线总时长
     */
    public static Long getTotalTimeIdCard_ms() {
        return totalTimeIdCard_ms;
    }

    /**
     * @return 该用户开机时长
     */
    public static Long getTotalTime_ms() {
        return totalTime_ms;
    }

    /**
     * @return SDK心跳信息
     */
    @NonNull
    @Override
    public String toString() {
        // Calls getStatusCode on the stored status, so a status passed in as null makes this throw
        // NullPointerException.
        return "BranelinSDKRealnameHeartBeatInfo{" +
                "totalTime_ms=" + totalTime_ms +
                ", totalTimeIdCard_ms=" + totalTimeIdCard_ms + "" +
                ",status=" + status.getStatusCode() +
                '}';
    }

    public enum Status implements IPublic {
        /**
         * 正常
         */
        NORMAL(0),
        /**
         * 防沉迷
         */
        ADDICTION_PREVENT(1);

        /**
         * Numeric form returned by getStatusCode: 0 for NORMAL, 1 for ADDICTION_PREVENT.
         */
        private int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

}
