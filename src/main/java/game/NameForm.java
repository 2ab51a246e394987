/*
 * Collects a name of up to three characters for a top-five score. Any command on the form adds the
 * name and the canvas's current score to the rank list, sets that score to 0, clears the field for
 * reuse and shows the game canvas again.
 */
package game;

import Plane.PlaneMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameForm extends Form implements CommandListener
{

    TextField nameField;

    Command saveCommand = new Command( "保存", Command.OK, 1 );

    public NameForm( ) {
        super( "恭喜您进入前五名" );

        // The last argument to TextField limits the name to 3 characters.
        nameField = new TextField( "尊姓大名", "", 3, TextField.ANY );

        addCommand( saveCommand );

        setCommandListener( this );

        this.append( nameField );
    }

    public void commandAction( Command command, Displayable displayable ) {
        PlaneMIDlet.gameCanvas.rankList.addScore( nameField.getString(),
                PlaneMIDlet.gameCanvas.currentScore );

            PlaneMIDlet.gameCanvas.currentScore = 0;

            nameField.setString( "" );

            Display.getDisplay( PlaneMIDlet.instance ).setCurrent( PlaneMIDlet.gameCanvas );
    }

}
