// Stand-in for the cafe SDK's board menu (not served here).
package com.naver.plug.cafe.model;

public class Menu {

    public int menuId;
    public String menuName;
}
