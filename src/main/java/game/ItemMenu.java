/*
 * Draws the pause or main menu as a scrolling list and turns key codes into game state changes.
 * The constructor picks the first selected item from whether a battle exists and a score was
 * submitted. handleKey moves a menu index and an on-screen row together, and paintItems redraws
 * the visible rows from those two values. When game.battle is null, item 1 is never selected or
 * drawn. Every path that leaves the menu restarts the stage music and calls release, which drops
 * this object's links to the canvas.
 */
package game;

import javax.microedition.lcdui.Graphics;
import Plane.GameCanvas;

public class ItemMenu
{
    /**
     * Set by the constructor and nulled by release, so no method works after release.
     */
    private GameCanvas game = null;

    // --- 列表控制 --- > > >

    private int selected;

    /**
     * Lowest index an up key can reach; it is set to 0 here and changed nowhere in this class.
     */
    private int topIndex = 0;

    // 移动方向
    private int direction = 0;

    private int spare;

    /**
     * Screen row 0 to 3 of the highlight; it stops at 0 or 3 while selected keeps moving, which
     * scrolls the list.
     */
    private int cursor;

    private int scrollOffset = 0;

    private int leftX = 0, rightX = 0;

    /**
     * Text of the selected item, rebuilt from game.menuItems whenever the selection can have
     * changed.
     */
    private StringBuffer label;

    // --- 列表控制 --- < <<

    public ItemMenu( GameCanvas game ) {
        this.game = game;

        topIndex = cursor = 0;

        // Starts on item 1 only when a score was submitted and a battle is still live; otherwise
        // it starts on item 0.
        if( game.scoreSubmitted
            && game.battle != null ) 
            selected = 1;           // 选择 返回游戏

        else selected = 0;

        label = new StringBuffer( game.menuItems[ selected ] );

        // 菜单项居中显示
        leftX  = (game.screenWidth -game.doubleCharWidth*6) / 2;
        // Example: screenWidth 176 and doubleCharWidth 24 give leftX (176-144)/2 = 16 and rightX
        // 160.
        rightX = (game.screenWidth +game.doubleCharWidth*6) / 2;
    }

    public void paint( Graphics graph ) {
        graph.drawImage( game.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT );         

        paintItems(graph);

        // After the items are drawn, this sets a clip 8 double-width characters wide and 20 px
        // high, one fifth of the screen up from the bottom, plus red and the game font; nothing is
        // drawn with them inside this method.
        graph.setClip( (game.screenWidth-game.doubleCharWidth*8)/2,
                        game.screenHeight-game.screenHeight/5,
                        game.doubleCharWidth*8,
                        20 );

        graph.setColor( game.colorRed );
        graph.setFont( game.font );
    }

    //------------------------------------
    // 绘制菜单项
    //------------------------------------
    public void paintItems( Graphics graph ){

        // 光标
        graph.drawImage( game.lifeImage, 2, 159 + 15 * cursor, Graphics.LEFT | Graphics.TOP );

        // 选中菜单
        graph.setClip( 16, 159 + cursor * 15, 70, 14 );
        // selectImage is a vertical strip with one 14 px slice per item. The clip opens row cursor
        // at y 159+15*cursor, and shifting the image up by 14*selected shows strip rows
        // 14*selected+1 through 14*selected+14. Example: cursor 1, selected 2 puts the clip at 174
        // and the image at 145.
        graph.drawImage( game.selectImage, 16, 158 + ( cursor * 15 - selected * 14 ),
                Graphics.LEFT | Graphics.TOP );

        // During a battle every item is listed, so row cursor+k shows item selected+k, and only
        // rows 0 to 3 are drawn.
        if( game.battle != null ){

            // 画其余菜单项
            if( cursor + 1 <= 3 ){
                graph.setClip( 16, 159 + ( cursor + 1 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 1 ) * 15 - ( selected + 1 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );
            }

            if( cursor + 2 <= 3 ){
                graph.setClip( 16, 159 + ( cursor + 2 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 2 ) * 15 - ( selected + 2 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );
            }

            if( cursor + 3 <= 3 ){
                graph.setClip( 16, 159 + ( cursor + 3 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 3 ) * 15 - ( selected + 3 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );
            }

            //上移1格
            if( cursor - 1 >= 0 ){
                // Rows above the cursor show earlier items by the same rule, for example row
                // cursor-1 shows item selected-1.
                graph.setClip( 16, 159 + ( cursor - 1 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor - 1 ) * 15 - ( selected - 1 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );
            }

            // 上移n格
            if( cursor - 2 >= 0 ){
                graph.setClip( 16, 159 + ( cursor - 2 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor - 2 ) * 15 - ( selected - 2 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );
            }

            if( cursor - 3 >= 0 ){
                graph.setClip( 16, 159 + ( cursor - 3 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor - 3 ) * 15 - ( selected - 3 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );
            }

        } else {

            // 非游戏状态，跳过“返回游戏”项
            if(selected==0){

                // With item 0 selected and no battle, the rows below show items 2, 3 and 4, which
                // skips item 1.
                graph.setClip( 16, 159 + ( cursor + 1 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 1 ) * 15 - ( selected + 2 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );

                graph.setClip( 16, 159 + ( cursor + 2 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 2 ) * 15 - ( selected + 3 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );

                graph.setClip( 16, 159 + ( cursor + 3 ) * 15, 70, 14 );
                graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 3 ) * 15 - ( selected + 4 ) * 14 ),
                        Graphics.LEFT | Graphics.TOP );
            }
            else {

                // Rows below the cursor follow the battle rule; item 1 is below this selection
                // only when selected is 0, and that case is handled above.
                if( cursor + 1 <= 3 ){
                    graph.setClip( 16, 159 + ( cursor + 1 ) * 15, 70, 14 );
                    graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 1 ) * 15 - ( selected + 1 ) * 14 ),
                            Graphics.LEFT | Graphics.TOP );
                }

                if( cursor + 2 <= 3 ){
                    graph.setClip( 16, 159 + ( cursor + 2 ) * 15, 70, 14 );
                    graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 2 ) * 15 - ( selected + 2 ) * 14 ),
                            Graphics.LEFT | Graphics.TOP );
                }

                if( cursor + 3 <= 3 ){
                    graph.setClip( 16, 159 + ( cursor + 3 ) * 15, 70, 14 );
                    graph.drawImage( game.selectImage, 16, 158 + ( ( cursor + 3 ) * 15 - ( selected + 3 ) * 14 ),
                            Graphics.LEFT | Graphics.TOP );
                }

                if( cursor - 1 >= 0 ){

                    int j;
                    // Above the cursor, item 1 is stepped over. Example: selected 3 and cursor 2
                    // put item 2 on row 1, and since 3-2 is 1, row 0 shows item 0.
                    if( selected - 1 == 1 )
                        j = selected - 2;
                    else 
                        j = selected - 1;

                    graph.setClip( 16, 159 + ( cursor - 1 ) * 15, 70, 14 );
                    graph.drawImage( game.selectImage, 16, 158 + ( ( cursor - 1 ) * 15 - j * 14 ),
                            Graphics.LEFT | Graphics.TOP );
                }

                if( cursor - 2 >= 0 ){

                    int j;
                    if( selected - 2 == 1 )
                        j = selected - 3;
                    else 
                        j = selected - 2;

                    graph.setClip( 16, 159 + ( cursor - 2 ) * 15, 70, 14 );
                    graph.drawImage( game.selectImage, 16, 158 + ( ( cursor - 2 ) * 15 - j * 14 ),
                            Graphics.LEFT | Graphics.TOP );
                }

                if( cursor - 3 >= 0 ){

                    int j;
                    if ( selected - 3 == 1 )
                        j = selected - 4;
                    else
                        j = selected - 3;

                    graph.setClip( 16, 159 + ( cursor - 3 ) * 15, 70, 14 );
                    graph.drawImage( game.selectImage, 16, 158 + ( ( cursor - 3 ) * 15 - j * 14 ),
                            Graphics.LEFT | Graphics.TOP );
                }
            }
        }
    }

    //----------------------------------
    // 处理按键，来自 GameCanvas
    //----------------------------------
    public void handleKey(int key){
        // Loop counter that all three music-restart loops share.
        int j = 0;

        // direction, scrollOffset and the centred bounds are reset on every key, so they only hold
        // the result of the latest key.
        direction = 0;

        scrollOffset = 0;
        // 菜单项居中显示
        leftX = ( game.screenWidth - game.doubleCharWidth*6 ) / 2;
        rightX = ( game.screenWidth + game.doubleCharWidth*6 ) / 2;

        // 上
        if( key == -1 )
        {
            // Key -1 moves up; the row and the index each stop at their lower bound on their own.
            if( cursor != 0 )
                cursor--;

            if( selected > topIndex )
                selected--;	// 上移

            // Without a battle, item 1 is hidden, so an up move that lands on it goes on to item
            // 0.
            if( game.battle == null && selected == 1 ) 
                //  非游戏状态，不显示“返回游戏”项
                selected--;

            direction = -1;
        }

        // 下
        if( key == -2 )
        {
            
            // Key -2 moves down; the row stops at 3 and the index stops at the last item.
            if( cursor != 3 ) cursor++;

            if( selected < game.menuItems.length - 1 )
                selected++;	// 下移

            // Example without a battle: from item 0, down goes to 1 and then straight on to 2.
            if( game.battle == null && selected == 1 ) //  非游戏状态，不显示“返回游戏”项
                selected++;

            direction = 1;
        }

        // 非确认键
        if( key != -6 && key != -5 )
        {
            // 返回游戏
            if( key == -7 && game.scoreSubmitted )
            {
                // Key -7, after a score was submitted, goes back to stateContinue without needing
                // a confirm key.
                game.scoreSubmitted = false;

                game.state = game.stateContinue;

                // 打开背景音乐
                if( game.soundEnabled )
                {
                    // All five tracks are closed before the stage track starts looping (-1): track
                    // 0 on stage 0, otherwise track 1.
                    for( j = 0; j < 5; j++ ) {
                        if( game.sounds[j] != null )
                            game.sounds[j].stopAndClose();
                    }

                    if( GameScene.stage == 0)
                        game.sounds[0].play( -1 );
                    else game.sounds[1].play( -1 );
                }

                // The menu is finished, so it unlinks itself before returning.
                release();

                return;
            }

            // Up, down and any other non-confirm key all end here, so the label follows the new
            // selection.
            label = new StringBuffer( game.menuItems[ selected ] );
            return;
        }

        // 确认：菜单项 0、2、3 以外
        if( selected != 0 && selected != 2 && selected != 3 )
        {
            // 选择：返回游戏
            if( selected == 1 )
            {
                // Returning to the game stops every track except the one for the current stage,
                // then plays that one looping.
                game.scoreSubmitted = false;

                // 打开游戏音乐
                if( game.soundEnabled )
                {                    
                    if( GameScene.stage == 0 )
                    {
                        for( j = 0; j < 5; j++ ) {
                            if( j != 0 
                                && game.sounds[j] != null ) {                                    
                                    game.sounds[j].stopAndClose();
                            }
                        }

                        game.sounds[0].play( -1 );
                    }
                    else
                    {                                            
                        for( j = 0; j < 5; j++ ) {
                            if( j != 1 
                            && game.sounds[j] != null ) {
                                game.sounds[j].stopAndClose();
                            }
                        }

                        game.sounds[1].play( -1 );
                    }
                }
            }

            // The menu index is stored directly as the new game state, so item numbers must match
            // the canvas's state values.
            game.state = selected;
            
            release();

            return;
        }

        // 记下所选菜单项
        game.previousState = selected;

        // Items 0, 2 and 3 go through stateGameOver, and previousState keeps which item was
        // chosen.
        game.state = game.stateGameOver;

        // Clears the cheat flag and marks the first screen before leaving the menu.
        GameCanvas.cheatActive = false;
        GameCanvas.firstScreen = true;

        if( game.soundEnabled )
        {
            // 停止菜单音乐
            for(j = 0; j < 5; j++ ) {
                if( game.sounds[j] != null )
                    game.sounds[j].stopAndClose();
            }

            // The same stage rule applies: track 0 on stage 0, otherwise track 1.
            if( GameScene.stage == 0 )
                game.sounds[0].play( -1 );
            else 
                game.sounds[1].play( -1 );
        }

        release();
    }

    //--------------------------------
    // 释放
    //--------------------------------
    public void release() {
        // Afterwards game is null and the canvas no longer holds menuScene, so this instance must
        // not be painted or given keys again; gc and yield only ask the runtime to reclaim memory.
        label = null;

        game.menuScene = null;

        game = null;

        Runtime.getRuntime().gc();

        Thread.yield();
    }
}
