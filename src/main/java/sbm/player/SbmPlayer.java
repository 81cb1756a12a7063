package sbm.player;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

import sbm.util.LogErrors;
import sbm.util.LogTags;

public final class SbmPlayer extends BasePlayer
{
	private static final String TAG = LogTags.create("SbmPlayer");

	private final SbmSseClient.SbmSseListener listener = new SbmSseClient.SbmSseListener()
	{
		@Override
		public void onMessage(SbmSseClient source, Bundle message)
		{
			// Messages from any client other than the current one are dropped, as are messages
			// arriving unless play was the last request.
			if (SbmPlayer.this.client == source && SbmPlayer.this.state == REQUEST_PLAY)
				SbmPlayer.this.onMessage(message);
		}

		@Override
		public void onStateChanged(SbmSseClient source, int state)
		{
			if (SbmPlayer.this.client == source) switch(state)
			{
				case 5201:
				case 5203:
					break;
				case 5202:
					// a connection that opens ends the outage, so the next one gets its own retries
					SbmPlayer.this.retryCount = 0;
					setState(203);
					break;
				case 5204:
					// client closed: report and reconnect
					setState(202);
					if (SbmPlayer.this.retryCount < 10) // only retry 10 times
					{
						// retryCount is reset once a connection opens, so reconnects stop after ten
						// failures in a row.
						SbmPlayer.this.retryCount++;
						// This replaces the current client, so callbacks from the previous one are
						// then ignored.
						startConnection();
					}
					break;
				default:
					LogErrors.unexpectedValue(TAG, state, "onSbmSseClientStateChanged");
					break;
			}
		}
	};

	private int retryCount;
	private SbmSseClient client;

	public SbmPlayer(Context context, Bundle settings)
	{
		super(context, settings);

		final String sbmUrl = settings.getString("sbm_url");
		// The "http" prefix check also accepts "https" URLs.
		if (sbmUrl == null || !sbmUrl.startsWith("http"))
			throw new IllegalArgumentException("Invalid settings.SETTINGS_SBM_URL: \""+sbmUrl+"\"");
		if (!sbmUrl.contains("sbmid="))
			throw new IllegalArgumentException("settings.SETTINGS_SBM_URL doesn't have a \"sbmid\" parameter: \"" + sbmUrl + "\"");
	}

	public static String generateId()
	{
		return UUID.randomUUID().toString();
	}

	@Override
	protected String getPlayerName()
	{
		return LogTags.create("SbmPlayer");
	}

// BEGIN Life Cycle Methods

	@Override
	protected void startConnection()
	{
		setState(201);

		final String sbmUrl = getSettings().getString("sbm_url");
		this.client = new SbmSseClient(sbmUrl, this.listener);
	}

	@Override
	protected void onPause()
	{
		// Do Nothing
	}

	private void releaseClient()
	{
		if (this.client != null)
		{
			this.client.close();
			// Clearing the field makes callbacks that the closed client still sends fail the
			// source check in the listener.
			this.client = null;
		}
	}

	@Override
	protected void stopConnection()
	{
		releaseClient();
		setState(205);
	}

	@Override
	protected void releaseConnection()
	{
		releaseClient();
		setState(204);
	}

	@Override
	protected void onError(int reason)
	{
		// Do Nothing, yet
	}

// END Life Cycle Methods

// BEGIN 'Ext-State' Methods

	@Override
	public boolean isPaused()
	{
		return false;
	}

	@Override
	protected boolean isSeekable()
	{
		return true;
	}

// END 'Ext-State' Methods

// BEGIN Seek Data methods

	@Override
	public boolean isLive()
	{
		return false;
	}

	@Override
	public int getMaxPosition()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	public int getDuration()
	{
		return 0;
	}

// END Seek Data Methods

}
