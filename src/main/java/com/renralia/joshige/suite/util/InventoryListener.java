package com.renralia.joshige.suite.util;

// 未消費アイテムの照会から消費までの通知
public interface InventoryListener extends ConsumeFinishedListener {
}
