/*
 * Hot list page: the unread count plus the list of items.
 */
package com.melmeren.empowernetworking.api.models;

import java.io.Serializable;
import java.util.List;

public class HotList implements Serializable {

    public Integer unread;
    public List<HotListItem> list;

}
