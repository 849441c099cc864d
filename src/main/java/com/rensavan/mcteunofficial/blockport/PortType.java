package com.rensavan.mcteunofficial.blockport;

/**
 * BlockPort の種別。
 * IN  : ユーザーが右クリックで 0〜15 を設定し、レッドストン信号として出力する
 * OUT : 外部レッドストン信号の強さを読み取る
 */
public enum PortType {
    /**
     * IN emits its stored level; OUT only records the neighbour signal.
     */
    IN,
    OUT
}
