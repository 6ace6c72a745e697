/*
 * Collects one piece of text from the user on a native LCDUI screen outside the game canvas.
 * setMode picks the screen: a form holding one 16-character field (numeric or free text), or a
 * 50-character text box prefilled from pendingText. It shows that screen directly through Display
 * when Game.directDisplay is set, and through MyMidlet otherwise. OK returns to the canvas and
 * then passes this editor and its mode to the listener. Cancel returns to the canvas without
 * notifying anyone.
 */
package app.ui;

import eb.MyMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InfoEditor implements CommandListener, ItemCommandListener {

    /**
     * Called with this editor and the current mode after OK returns to the canvas. When it is
     * null, OK only switches back to the canvas.
     */
    public ScreenListener listener;
    /**
     * Set by setMode. It picks the kind of screen and is passed back unchanged through
     * listener.onEvent.
     */
    private byte mode;
    private Command backCommand = new Command("\u8FD4\u56DE", Command.BACK, 0);
    private Command okCommand = new Command("\u786E\u5B9A", Command.OK, 0);
    private Command cancelCommand = new Command("\u53D6\u6D88", Command.CANCEL, 0);
    private Form form;
    private TextBox textBox;
    private TextField textField;
    private Alert alert;
    /**
     * Static, so it is shared by every InfoEditor. When it is non-null, its text fills the text
     * box each time a text-box mode opens.
     */
    public static String pendingText = null;

    /**
     * Creates one form on first use and reuses it afterwards, with this editor as its command
     * listener.
     */
    private Form getForm() {
        if (this.form == null) {
            this.form = new Form(null);
            this.form.setCommandListener(this);
        }
        return this.form;
    }

    public final TextBox getTextBox() {
        if (this.textBox == null) {
            // Starts with a capacity of 100; setMode lowers the maximum to 50 for text-box modes.
            this.textBox = new TextBox(null, null, 100, TextField.ANY);
            this.textBox.setCommandListener(this);
        }
        return this.textBox;
    }

    public final TextField getTextField() {
        if (this.textField == null) {
            // The field gets no command listener of its own, so OK and Cancel reach this editor
            // through the form that holds it.
            this.textField = new TextField(null, null, 16, TextField.ANY);
        }
        return this.textField;
    }

    private Alert getAlert() {
        if (this.alert == null) {
            this.alert = new Alert(null);
        }
        return this.alert;
    }

    public final void setMode(byte newMode) {
        this.mode = newMode;
        // Modes 3, 10 and 12 get a numeric field, modes 1, 4, 5 and 6 a free-text field, and modes
        // 9, 11, 13 and 14 the text box. Any other mode prepares nothing here.
        switch (newMode) {
            case 3:
            case 10:
            case 12:
                prepareForm(TextField.NUMERIC);
                break;
            case 1:
            case 4:
            case 5:
            case 6:
                prepareForm(TextField.ANY);
                break;
            case 9:
            case 11:
            case 13:
            case 14:
                String t = "\u4FE1\u606F\u7F16\u8F91";
                TextBox tb = getTextBox();
                TextBox tb_ = tb;
                tb.setString("");
                tb_.removeCommand(this.okCommand);
                tb_.removeCommand(this.backCommand);
                this.textBox.setString("");
                this.textBox.setTitle(t);
                // The box is cleared before the limit drops to 50, so there is no old text for
                // setMaxSize to cut. Under LCDUI rules, setString then throws
                // IllegalArgumentException if pendingText is longer than 50 characters.
                this.textBox.setMaxSize(50);
                if (pendingText != null) {
                    this.textBox.setString(pendingText);
                }
                this.textBox.addCommand(this.okCommand);
                this.textBox.addCommand(this.cancelCommand);
                break;
            default:
                break;
        }
        // Text-box modes show the text box. Every other mode, including unlisted ones, shows the
        // form.
        switch (this.mode) {
            case 9:
            case 11:
            case 13:
            case 14:
                if (Game.directDisplay) {
                    Display.getDisplay(Game.midlet).setCurrent(getTextBox());
                } else {
                    MyMidlet.instance.show(getTextBox());
                }
                return;
            default:
                if (Game.directDisplay) {
                    Display.getDisplay(Game.midlet).setCurrent(getForm());
                } else {
                    MyMidlet.instance.show(getForm());
                }
                return;
        }
    }

    /**
     * Rebuilds the form so it holds only the shared text field, emptied and limited to 16
     * characters, plus OK and Cancel.
     */
    private void prepareForm(int fieldType) {
        getForm().deleteAll();
        this.form.removeCommand(this.okCommand);
        this.form.removeCommand(this.backCommand);
        getTextField().setMaxSize(16);
        getTextField().setString("");
        // A failure while setting the constraints is ignored, so the form still opens.
        try {
            getTextField().setConstraints(fieldType);
        } catch (Exception ex) {
        }
        this.form.addCommand(this.okCommand);
        this.form.addCommand(this.cancelCommand);
        this.form.append(this.textField);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            String input;
            // Input is read from the text field once that field has been created, and from the
            // text box only when no field exists.
            if (this.textField != null) {
                input = this.textField.getString();
            } else {
                input = this.textBox.getString();
            }
            if (input != null) {
                String candidate = input;
                boolean valid;
                if (candidate.length() < 0) {
                    String message = "\u957F\u5EA6\u8F93\u5165\u8FC7\u77ED\uFF0C\u6B63\u786E\u8F93\u5165\u4E3A5-12\u4F4D\u4E4B\u95F4!";
                    String title = "\u9519\u8BEF";
                    getAlert().setTitle(title);
                    getAlert().setString(message);
                    getAlert().setTimeout(2000);
                    getAlert().setType(AlertType.INFO);
                    if (Game.directDisplay) {
                        Display.getDisplay(Game.midlet).setCurrent(this.alert, this.form);
                    } else {
                        MyMidlet.instance.display.setCurrent(this.alert, this.form);
                    }
                    valid = false;
                } else {
                    valid = true;
                }
                if (valid) {
                    // The editor switches back to the full-screen canvas before calling the
                    // listener, so the listener runs with the canvas current.
                    if (Game.directDisplay) {
                        Display.getDisplay(Game.midlet).setCurrent(Game.canvas);
                        Game.canvas.setFullScreenMode(true);
                    } else {
                        MyMidlet.instance.showCanvas();
                    }
                    if (this.listener != null) {
                        this.listener.onEvent(this, this.mode);
                        return;
                    }
                }
            }
        } else if (command == this.cancelCommand) {
            // Cancel switches back to the canvas and leaves the listener uncalled.
            if (Game.directDisplay) {
                Display.getDisplay(Game.midlet).setCurrent(Game.canvas);
                Game.canvas.setFullScreenMode(true);
                return;
            }
            MyMidlet.instance.showCanvas();
        }
    }

    /**
     * Adds the item's label at the end of the text box's current text.
     */
    public final void commandAction(Command command, Item item) {
        getTextBox().insert(item.getLabel(), getTextBox().size());
    }
}
