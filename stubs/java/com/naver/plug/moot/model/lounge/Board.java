// Stand-in for the community SDK's board (not served here).
package com.naver.plug.moot.model.lounge;

public class Board {

    public int boardId;
    public String boardName;
}
