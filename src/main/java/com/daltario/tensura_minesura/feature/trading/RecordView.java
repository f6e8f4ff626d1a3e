/*
 * Immutable trade record: item name, count, actor name, price and numeric type.
 */
package com.daltario.tensura_minesura.feature.trading;

public record RecordView(String itemName, int count, String actorName, long price, int type) {}
