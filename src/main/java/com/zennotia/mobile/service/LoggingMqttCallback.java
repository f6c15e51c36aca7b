/*
 * Adds logging on top of the service's MQTT callback. Each override first runs the inherited
 * behaviour (broadcasts, reconnect bookkeeping), then logs connect success, arrived messages or
 * completed deliveries.
 */
package com.zennotia.mobile.service;

import org.eclipse.paho.android.service.MqttAndroidClient;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class LoggingMqttCallback extends RmsgService.MqttCallbackImpl
{
	public LoggingMqttCallback(RmsgService outer)
	{
		// The parent is an inner class of RmsgService, so its constructor must be bound to an
		// enclosing service instance through outer.super().
		outer.super();
	}
	
	@Override
	public void onSuccess(IMqttToken token) {
		super.onSuccess(token);
		RmsgService.LOG.info("connected.");
		@SuppressWarnings("unused")
		MqttAndroidClient client = (MqttAndroidClient) token.getClient();
	}
	
	@Override
	public void messageArrived(String topic, MqttMessage message) throws UnsupportedEncodingException {
		super.messageArrived(topic, message);
		// Unlike the inherited handler, this decodes the payload as UTF-8.
		RmsgService.LOG.info(String.format("messageArrived - duplicate: %s, message: %s, topic: %s, id: %s",
				message.isDuplicate(), new String(message.getPayload(), "utf-8"), topic, message.getId()));
	}
	
	@Override
	public void deliveryComplete(IMqttDeliveryToken token)
	{
		super.deliveryComplete(token);
		try
		{
			MqttMessage message = token.getMessage();
			RmsgService.LOG.info(String.format("deliveryComplete - duplicate: %s, message: %s", message.isDuplicate(), message));
		}
		catch (MqttException e)
		{
			RmsgService.LOG.warn("", e.getMessage());
		}
	}

}
