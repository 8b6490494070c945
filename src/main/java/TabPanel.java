/*
 * Fills the panel with one scrolling JTabbedPane through a one-cell grid, and registers the given
 * SheetWindow to hear tab selection changes.
 */
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class TabPanel
  extends JPanel
{
  JTabbedPane tabbedPane;
  SheetWindow listener;

public TabPanel(SheetWindow aListener)
{
  super(new GridLayout(1,1));
  tabbedPane=new JTabbedPane();
  tabbedPane.setBackground(Color.white);
  listener=aListener;
  add(tabbedPane);
  tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
  tabbedPane.addChangeListener(listener);
}

}
