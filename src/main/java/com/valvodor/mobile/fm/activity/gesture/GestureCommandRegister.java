/*
 * Maps gesture names to commands, so a gesture listener can look up and run whatever action the
 * screen registered under that name.
 */
package com.valvodor.mobile.fm.activity.gesture;

import java.util.HashMap;

/**
 * 按手势名登记的命令.
 */
public class GestureCommandRegister {

    private final HashMap<String, GestureCommand> commands = new HashMap<String, GestureCommand>();

    /**
     * Registering a name again replaces its earlier command.
     */
    public void registerCommand(String _name, GestureCommand _command) {
        commands.put(_name, _command);
    }

    /**
     * 没有登记的名字返回null.
     */
    public GestureCommand getCommand(String _name) {
        return commands.get(_name);
    }
}
