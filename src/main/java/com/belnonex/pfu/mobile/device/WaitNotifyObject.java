/*
 * Lets one caller block until another flips a flag. Both flags start at the constructor's value.
 * wait polls until notify has set the notify flag to differ from the wait flag, or until the
 * timeout elapses. The wait flag never changes afterwards, so once notified with the opposite
 * value, every later wait returns at once.
 */
package com.belnonex.pfu.mobile.device;

import java.util.Date;
import java.util.concurrent.TimeoutException;

/**
 * 待ち合わせオブジェクトを実装します。
 * 
 *
 */
class WaitNotifyObject {
    private volatile boolean m_bWaitFlag = false;
    private volatile boolean m_bNotifyFlag = false;
    
    /**
     * コンストラクタ
     * @param flag 待ち合わせ状態初期値
     */
    public WaitNotifyObject(boolean flag) {
        // set initialfalg
        m_bWaitFlag = flag;
        m_bNotifyFlag = flag;
    }
    
    /**
     * 解除待ち状態遷移用メミッド
     * <ul>
     *   <li>notifyでフラグが変化するか、タイムアウトするまで待ち合わせます。
     *   <li>待ち時間が負の場合は待たずに戻ります。
     * </ul>
     * 
     * @param timeout 待ち時間(ミリ秒)
     * 
     * @exception java.util.concurrent.TimeoutException 待ち時間内に解除されなかった場合にスローされる例外。
     * 
     */
    public void wait(final int timeout) throws TimeoutException {
        if (timeout < 0) {
            return ;
        }
        Date d_Start = new Date();
        // The loop spins without sleeping. Example: built with false, a call to notify(true) makes
        // the flags differ and wait returns, while notify(false) leaves them equal.
        while (m_bWaitFlag == m_bNotifyFlag) {
            if ((new Date().getTime() - d_Start.getTime()) < timeout) {
                continue ;
            }
            break ;
        }
        // Checked again after the loop, so a notify that lands right at the deadline still counts
        // as success and not as a timeout.
        if (m_bWaitFlag == m_bNotifyFlag) {
            throw new TimeoutException();
        }
        return ;
    }
    
    /**
     * 待ち合わせ解除用メソッド
     * @param flag 待ち合わせ状態遷移フラグ
     * @see #wait
     */
    public void notify(final boolean flag) {
        m_bNotifyFlag = flag;
    }
}
