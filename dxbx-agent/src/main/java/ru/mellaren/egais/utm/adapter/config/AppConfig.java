/*
 * Spring configuration that turns on scheduled and asynchronous method execution and exposes a
 * Bean Validation validator backed by LocalValidatorFactoryBean.
 */
package ru.mellaren.egais.utm.adapter.config;

import javax.validation.Validator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

@Configuration
@EnableScheduling
@EnableAsync
public class AppConfig {

    @Bean
    public Validator validator() {
        return new LocalValidatorFactoryBean();
    }

}
