package com.zennotia.mobile.service;

import info.mqtt.android.service.MqttAndroidClient;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttException;

import ug.c_2;
import ug.e_2;
import ug.l_2;

/**
 * Adds logging to the broadcasting callback. Each override calls super first, so broadcasts and
 * reconnect state are handled before logging.
 */
public class LoggingMqttCallback extends RmsgService.MqttCallbackImpl
{
	public LoggingMqttCallback(RmsgService outer)
	{
		// Binds to the enclosing service, which is required because MqttCallbackImpl is an inner
		// class.
		outer.super();
	}
	
	@Override
	public void e(e_2 token) {
		super.e(token);
		RmsgService.LOG.info("connected.");
		@SuppressWarnings("unused")
		MqttAndroidClient client = (MqttAndroidClient) token.e();
	}
	
	@Override
	public void a(String topic, l_2 message) throws UnsupportedEncodingException {
		super.a(topic, message);
		RmsgService.LOG.info(String.format("messageArrived - duplicate: %s, message: %s, topic: %s, id: %s",
				message.e(), new String(message.c(), "utf-8"), topic, message.b()));
	}
	
	@Override
	public void d(c_2 token)
	{
		super.d(token);
		try
		{
			l_2 message = token.a();
			RmsgService.LOG.info(String.format("deliveryComplete - duplicate: %s, message: %s", message.e(), message));
		}
		catch (MqttException e)
		{
			RmsgService.LOG.warn("", e.getMessage());
		}
	}

}
