/**
 * Opens a URL in an external browser by trying up to five launch commands picked from the platform
 * flags on devwin, stopping at the first whose launch throws no exception. Each command runs
 * through Runtime.exec with an argument array, so the URL stays a single argument; the string kept
 * in cmd is only used in log messages.
 */
class BrowserLauncher
{

	public static boolean openInBrowser(String url)
	{
		String cmd =  "";
		boolean result = true;
		// Each pass resets cmd and result, so the final report and return value describe only the
		// last command tried; an attempt counts as success as soon as exec returns, whatever the
		// started program does afterwards.
		for (int attempt=0; attempt<5; attempt++)
		{
			cmd = null;
			result = true;
			try
			{
				if (devwin.isWindows) // Windows
				{
					switch(attempt)
					{
						case 0:
							cmd = "rundll32 url.dll,FileProtocolHandler "+url;
							Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
							break;
						case 1:
							cmd = "iexplore "+url;
							Runtime.getRuntime().exec(new String[] {"iexplore", url});
							break;
						case 2:
	    				cmd = "netscape "+url;
							Runtime.getRuntime().exec(new String[] {"netscape", url});
							break;
						case 3:
	    				cmd = "mozilla "+url;
							Runtime.getRuntime().exec(new String[] {"mozilla", url});
							break;
						case 4:
	    				cmd = "firefox "+url;
							Runtime.getRuntime().exec(new String[] {"firefox", url});
							break;
					}
	    } else if(devwin.isLinux) { //Linux
				switch(attempt)
				{
					case 0:
    					cmd = "netscape "+url;
							Runtime.getRuntime().exec(new String[] {"netscape", url});
							break;
					case 1:
    					cmd = "mozilla "+url;
							Runtime.getRuntime().exec(new String[] {"mozilla", url});
							break;
					case 2:
    					cmd = "htmlview "+url;
							Runtime.getRuntime().exec(new String[] {"htmlview", url});
							break;
					case 3:
    					cmd = "firefox "+url;
							Runtime.getRuntime().exec(new String[] {"firefox", url});
							break;
					case 4:
    					cmd = "opera "+url;
							Runtime.getRuntime().exec(new String[] {"opera", url});
							break;
					}
	    } else { // other Unix systems
	    	switch(attempt)
	    	{
				case 0:
					cmd = "netscape -remote openURL("+url+")";
					// On other Unix systems the first try asks a running netscape to open the URL;
					// its exit code is waited for, and a nonzero code starts a fresh netscape with
					// the URL instead.
					Process p = Runtime.getRuntime().exec(new String[] {"netscape", "-remote", "openURL("+url+")"});
					// wait for exit code -- if it's 0,
					// command worked,
					// otherwise we need to start the browser up.
					try
					{
						int exitCode = p.waitFor();
						if (exitCode!= 0)
						{ // remote call failed, start a new netscape instance
							cmd = "netscape "+url;
							Runtime.getRuntime().exec(new String[] {"netscape", url});
						}
					}
					catch (InterruptedException e)
					{
						System.err.println("Error bringing up browser, cmd='"+cmd+"'");
						// An interrupted wait marks this attempt failed, so the loop goes on to
						// mozilla.
						result = false;
					}
					break;
				case 1:
			    	cmd = "mozilla "+url;
						Runtime.getRuntime().exec(new String[] {"mozilla", url});
						break;
				case 2:
					cmd = "htmlview "+url;
					Runtime.getRuntime().exec(new String[] {"htmlview", url});
					break;
				case 3:
			    	cmd = "netscape "+url;
						Runtime.getRuntime().exec(new String[] {"netscape", url});
						break;
				case 4:
  				cmd = "firefox "+url;
		  	  Runtime.getRuntime().exec(new String[] {"firefox", url});
		  	  break;
				}
	    }
	  } catch (Exception e)
		{
			// couldn't exec browser
			System.err.println("Could not invoke browser, command="+cmd);
			// Any exception from exec, such as a program that is not installed, fails only this
			// attempt; the loop then tries the next command.
			result = false;
		}
		if (result == true) // we break out from the outer loop
  		break;
	}
	if (result == true)
	{
		System.out.println("browser called OK cmd="+cmd);
	} else {
		System.out.println("could not call browser"+cmd);
	}
	// False only when all five commands failed.
	return result;
  }

}
