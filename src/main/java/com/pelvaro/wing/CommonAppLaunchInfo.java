/*
 * Abstract base holding the command line, the only setting that remote and streamed launches
 * share.
 */
package com.pelvaro.wing;

/** What every launch gives, whatever the client type. */
public abstract class CommonAppLaunchInfo {
  private String commandLine;

  public String getCommandLine() { return commandLine; }
  public void setCommandLine(String commandLine) { this.commandLine = commandLine; }
}
