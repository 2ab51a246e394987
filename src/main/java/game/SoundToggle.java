/*
 * Shows whether sound is on and switches it. The confirm keys -6 and -5 flip game.soundEnabled,
 * close all five tracks and start track 2 looping when sound is now on. Key -7 restores the
 * previous game state and unlinks this screen from the canvas.
 */
package game;

import javax.microedition.lcdui.Graphics;
import Plane.GameCanvas;

public class SoundToggle
{
    private GameCanvas game = null;

    public SoundToggle( GameCanvas game )
    {
        this.game = game;
    }

    public void paint( Graphics graph )
    {
        graph.setClip( 0, 0, game.screenWidth, game.screenHeight);
        graph.setColor( 0x000000 );
        // The whole screen is cleared to black before the text, so nothing from the previous
        // screen shows through.
        graph.fillRect( 0, 0, game.screenWidth, game.screenHeight );

        graph.setFont( game.font );
        graph.setClip( 0, 0, game.screenWidth, game.screenHeight );
        graph.setColor( game.colorCream );
        graph.drawString( game.soundEnabled?"声音 ： 开":"声音 ： 关", 
        game.screenWidth/2, 
        game.screenHeight/2, 
        Graphics.TOP | Graphics.HCENTER );

        graph.drawString( "更改", 2, game.screenHeight-5, Graphics.LEFT | Graphics.BOTTOM );
        graph.drawString( "返回", game.screenWidth-2, game.screenHeight-5, Graphics.RIGHT | Graphics.BOTTOM );
    }

    public void handleKey( int key )
    {
        if( key == -6 || key == -5 )
        {
            game.soundEnabled = !game.soundEnabled;

            // 停止所有音乐
            for( int j = 0; j < 5; j++ ) {
                // Tracks share one static player, so closing all five stops whatever was playing
                // before the switch.
                game.sounds[j].stopAndClose();
            }

            if( game.soundEnabled )
            game.sounds[ 2 ].play( -1 );
        }

        if( key == -7 )
        {
            game.optionsMenu = null;

            game.state = game.previousState;

            // After this, game is null, so a fresh SoundToggle is needed before paint or handleKey
            // can be called again.
            game = null;
        }
    }

}
