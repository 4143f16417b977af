/*
 * Lets activateDisplayable notify a screen after making it current.
 */
package ixdalin.fightclub.game;

public interface IManager 
{
	public void onActivated();
}
